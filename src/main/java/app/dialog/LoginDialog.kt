/*
 * Shows a centred login dialog that is 80% of the screen width. It has quit and continue buttons,
 * and each one calls the callback and then dismisses the dialog. The callback is attached with the
 * chainable setCallback after create.
 */
package app.dialog

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import app.lifecycle.WindowDialogFragment
import app.ui.DimenUtils
import app.core.AppContext
import com.evvelio.common.R

class LoginDialog : WindowDialogFragment() {

    /**
     * Held only in this field. While it is null, a click just dismisses the dialog.
     */
    private var callback: LoginCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_login
    }

    override fun initViews() {
    }

    override fun initData() {
    }

    override fun initParams() {

    }

    override fun initListeners() {
        // The callback runs before dismissDialog, so it still sees the dialog as shown.
        requireView().findViewById<TextView>(R.id.tv_quit_login).setOnClickListener {
            callback?.onCancel()
            dismissDialog()
        }
        requireView().findViewById<TextView>(R.id.tv_continue_login).setOnClickListener {
            callback?.onConfirm()
            dismissDialog()
        }
    }

    override fun getDialogWidth(): Int {
        val screenWidth = DimenUtils.getScreenWidth(AppContext.application!!)
        // Rounds toward zero. For example, a screen width of 1080 px gives 864.0, which becomes
        // 864.
        return (screenWidth * 0.8).toInt()
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface LoginCallback {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Returns this so calls can be chained, as in LoginDialog.create().setCallback(cb).
     */
    fun setCallback(callBack: LoginCallback): LoginDialog {
        callback = callBack
        return this
    }

    companion object {
        const val TAG = "YDCustomDialog"
        const val TIP_CONTENT = "tip_content"

        /**
         * Takes no arguments, so initParams has nothing to read.
         */
        fun create(): LoginDialog {
            return LoginDialog()
        }
    }


}
