/*
 * Shows a modal loading dialog with a rotating icon and a message. The area behind it is dimmed by
 * half, and touching outside the dialog does not close it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import app.core.AppContext
import com.evvelio.common.R

class LoadingDialog : Dialog {

    private var loadingIcon: ImageView
    private var messageView: TextView

    /**
     * The default message comes from the application. If AppContext is not initialised, this
     * message is null and the text view shows nothing.
     */
    constructor(context: Context) : this(context, R.style.loading_dialog,
        AppContext.application?.getString(R.string.common_work_hard_to_loading))

    /**
     * setContentView must come before the findViewById calls, or those lookups would find no
     * views.
     */
    constructor(context: Context, themeResId: Int, msg: String?) : super(context, themeResId) {
        setCanceledOnTouchOutside(false)
        // Cancelling, for example with the back key, goes through dismiss.
        setOnCancelListener {
            dismiss()
        }
        setContentView(R.layout.loading_dialog)
        messageView = findViewById(R.id.tv_loading_tx)
        messageView.text = msg
        loadingIcon = findViewById(R.id.iv_loading)
        val rotateAnimation =
            AnimationUtils.loadAnimation(context, R.anim.loading_animation)
        loadingIcon.startAnimation(rotateAnimation)
        window!!.attributes.gravity = Gravity.CENTER
        window!!.attributes.dimAmount = 0.5f
    }

    override fun dismiss() {
        super.dismiss()
    }
}
