/*
 * A clickable span for agreement text that calls the listener when tapped, drawn in a fixed colour
 * without an underline.
 */
package app.widget

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.evvelio.common.R

/**
 * A link inside agreement text: link colour, no underline; a tap calls the listener.
 */
class AgreementLinkSpan(val text: String, private val context: Context?, private val listener: OnLinkClickListener) :
    ClickableSpan() {

    override fun onClick(widget: View) {
        listener.onClick()
    }

    override fun updateDrawState(ds: TextPaint) {
        // With a null context, the paint's own link colour is used.
        ds.color = context?.let { ContextCompat.getColor(it, R.color.color_94a0ff) } ?: ds.linkColor
        ds.isUnderlineText = false
    }

    interface OnLinkClickListener {
        fun onClick()
    }
}
