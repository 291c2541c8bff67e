/*
 * Shows a centred tip dialog with a fixed width of 303 dp. Each of its two buttons dismisses the
 * dialog first and then notifies the TipDialog.TipCallback that was passed to the constructor.
 */
package app.dialog

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import app.lifecycle.WindowDialogFragment
import app.ui.DimenUtils
import app.core.AppContext
import com.evvelio.common.R

class AccountTipDialog(var callback: TipDialog.TipCallback? = null) : WindowDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_custom_tip
    }

    override fun initListeners() {
        // The switch-account button maps to onCancel, and the modify button maps to onConfirm.
        requireView().findViewById<TextView>(R.id.tv_switch_account).setOnClickListener {
            dismissDialog()
            callback?.onCancel()
        }
        requireView().findViewById<TextView>(R.id.tv_modify).setOnClickListener {
            dismissDialog()
            callback?.onConfirm()
        }
    }

    override fun initData() {
    }

    override fun getDialogWidth(): Int {
        // Throws NullPointerException if AppContext.init has not been called, because of the !! on
        // application.
        return DimenUtils.dpToPx(AppContext.application!!, 303.0f)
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

}
