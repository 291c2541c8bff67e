/*
 * Shows a centered consent dialog whose body text holds two tappable spans, each opening an in-app
 * web page through an ARouter route with a URL and a title. initViews builds the spanned text,
 * makes its links clickable and wires the agree and disagree buttons to the callback given through
 * setCallback. The dialog never dismisses itself or records a choice. Both buttons only forward to
 * the callback, so a tap does nothing if setCallback was never called.
 */
package usercenter.dialog

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import app.lifecycle.WindowDialogFragment
import app.core.AppContext
import app.ui.DimenUtils
import app.widget.AgreementLinkSpan
import com.alibaba.android.arouter.launcher.ARouter
import com.evvelio.usercenter.R

class AgreementDialog : WindowDialogFragment() {
    private var callback: AgreementCallback? = null

    override fun getLayoutId(): Int = R.layout.dialog_agreement

    override fun initData() {
    }

    override fun initViews() {
        val content = SpannableString(getString(R.string.uc_agreement_dialog_content))
        val privacyLinkSpan = AgreementLinkSpan(getString(R.string.uc_secert_agreement2), context, object : AgreementLinkSpan.OnLinkClickListener {
            override fun onClick() {
                ARouter.getInstance()
                    .build("/web/WebViewActivity")
                    .withString("web_view_url", "https://www.school.example/policy.html")
                    .withString("web_view_title", getString(R.string.uc_secert_agreement))
                    .navigation()
            }
        })
        // The offsets are fixed character positions in the resource string, so editing or
        // translating that text without moving them shifts the link. setSpan throws if the end
        // passes the string length.
        content.setSpan(privacyLinkSpan, 51, 57, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val userAgreementSpan = AgreementLinkSpan(getString(R.string.uc_user_agreement2), context, object : AgreementLinkSpan.OnLinkClickListener {
            override fun onClick() {
                ARouter.getInstance()
                    .build("/web/WebViewActivity")
                    .withString("web_view_url", "https://www.school.example/agreement.html")
                    .withString("web_view_title", getString(R.string.uc_user_agreement))
                    .navigation()
            }
        })
        content.setSpan(userAgreementSpan, 58, 64, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        view?.findViewById<TextView>(R.id.tv_content)?.text = content
        // Without LinkMovementMethod the TextView does not route taps to the click spans.
        view?.findViewById<TextView>(R.id.tv_content)?.movementMethod = LinkMovementMethod.getInstance()
        // The transparent highlight hides the tint that the movement method draws over a pressed
        // link.
        view?.findViewById<TextView>(R.id.tv_content)?.highlightColor = resources.getColor(android.R.color.transparent)
        view?.findViewById<TextView>(R.id.tv_disagree)?.setOnClickListener {
            callback?.onDisagree()
        }
        view?.findViewById<TextView>(R.id.tv_agree)?.setOnClickListener {
            callback?.onAgree()
        }
    }

    override fun onViewReady() {
    }

    override fun getDialogWidth(): Int {
        // This is 80 percent of the screen width, truncated, so 1080 px gives 864. The !! throws
        // if the application context is not set yet.
        return (0.8 * DimenUtils.getScreenWidth(AppContext.application!!)).toInt()
    }

    override fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * Returns the dialog so this call can be chained before showing it.
     */
    fun setCallback(callBack: AgreementCallback): AgreementDialog {
        this.callback = callBack
        return this
    }

    interface AgreementCallback {
        fun onAgree()
        fun onDisagree()
    }
}
