package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow

/**
 * A popup shown beside an anchor view. Vertical position: 0 centre, 1 above, 2 below, 3 top edges
 * aligned, 4 bottom edges aligned; horizontal: 0 centre, 1 left of, 2 right of, 3 left edges
 * aligned, 4 right edges aligned. x and y shift it further.
 */
open class BasePopup(context: Context) : PopupWindow(context) {

    fun showAtAnchor(anchor: View, vertPos: Int, horizPos: Int, fitInScreen: Boolean) {
        showAtAnchor(anchor, vertPos, horizPos, 0, 0, fitInScreen)
    }

    fun showAtAnchor(anchor: View, vertPos: Int, horizPos: Int, x: Int, y: Int, fitInScreen: Boolean) {
        // With clipping on the popup stays inside the screen, and with it off it may extend past
        // the edges.
        isClippingEnabled = fitInScreen
        // Measured unbounded so the offsets use the content's natural size before the window lays
        // it out.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val width = contentView.measuredWidth
        val height = contentView.measuredHeight
        val yOff = when (vertPos) {
            // showAsDropDown starts below the anchor. With an anchor 40 high and a popup 100 high,
            // above is -140 and centred is -70.
            1 -> -anchor.height - height
            2 -> 0
            3 -> -anchor.height
            4 -> -height
            else -> -(anchor.height + height) / 2
        }
        val xOff = when (horizPos) {
            1 -> -width
            // Offsets count from the anchor's left edge, so anchor.width puts the popup just past
            // its right.
            2 -> anchor.width
            3 -> 0
            4 -> anchor.width - width
            else -> (anchor.width - width) / 2
        }
        showAsDropDown(anchor, xOff + x, yOff + y, Gravity.NO_GRAVITY)
    }
}
