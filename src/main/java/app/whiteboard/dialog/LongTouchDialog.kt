/*
 * Shows a long-press popup inflated from a tablet or a phone layout, with no listeners or
 * callbacks of its own.
 */
package app.whiteboard.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import app.dialog.BasePopup
import com.evvelio.whiteboardlib.R

class LongTouchDialog(context: Context, tabletLayout: Boolean) :
    BasePopup(context) {

    init {
        val view: View = LayoutInflater.from(context).inflate(
            if (tabletLayout) R.layout.dialog_long_touch_popup else R.layout.dialog_long_touch_popup_phone,
            null
        )
        contentView = view
        width = LayoutParams.WRAP_CONTENT
        height = LayoutParams.WRAP_CONTENT
        // Focusable and outside-touchable with a transparent background, like the other whiteboard
        // popups, so a touch outside can close it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

}
