/*
 * Shows a confirmation dialog whose text arrives through the fragment arguments. newInstance
 * stores the tip under TIP_CONTENT, initParams reads it back into tipContent, and initData writes
 * it to tv_content. Both buttons notify the callback and then dismiss the dialog. The callback is
 * set through setCallback and is kept only in the instance field.
 */
package app.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import app.lifecycle.WindowDialogFragment
import app.ui.DimenUtils
import app.core.AppContext
import com.evvelio.common.R

class TipDialog : WindowDialogFragment() {

    private var tipContent: String = ""
    private var callback: TipCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_custom_dialog
    }

    override fun initViews() {

    }

    override fun initParams() {
        arguments?.let {
            // Bundle.getString with a default returns "" when the key is missing or mapped to
            // null, so tipContent is never null.
            tipContent = it.getString(TIP_CONTENT, "")
        }
    }

    override fun initListeners() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            callback?.onCancel()
            dismissDialog()
        }
        // Confirm and cancel differ only in which callback method runs; both then dismiss.
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            callback?.onConfirm()
            dismissDialog()
        }
    }

    override fun initData() {
        // Shows whatever tipContent holds at this point, which is "" if no argument was read.
        requireView().findViewById<TextView>(R.id.tv_content).text = tipContent
    }

    override fun getDialogWidth(): Int {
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


    interface TipCallback {
        fun onConfirm()
        fun onCancel()
    }

    fun setCallback(callBack: TipCallback): TipDialog {
        callback = callBack
        return this
    }

    companion object {
        const val TAG = "YDCustomDialog"
        const val TIP_CONTENT = "tip_content"

        /**
         * The text goes into arguments rather than a field, so the fragment framework restores it
         * when the dialog is recreated. The callback is not restored this way.
         */
        fun newInstance(tip: String): TipDialog {
            return TipDialog().apply {
                arguments = Bundle().apply {
                    putString(TIP_CONTENT, tip)
                }
            }
        }
    }


}
