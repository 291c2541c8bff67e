/*
 * Fits the whiteboard into the root layout at the aspect ratio given by `fragment.scale`, then
 * rescales every overlay view to match the new board size. The board size is worked out first and
 * copied to the centred `fl_content_top` frame and to `fl_content`. The whiteboard view is
 * attached at index 0 of `fl_content`, so it draws underneath the other children. The fragment's
 * `scaleX`/`scaleY` factors are computed only while `scaleX` is still 0.0; later runs reuse them.
 * Last, a time-counter report is posted after one second if a counter is active, and the name bar
 * rotation is applied again.
 */
package app.whiteboard

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.children
import app.whiteboard.WhiteBoardFragment.TimeCounterReportTask
import com.evvelio.whiteboardlib.R
import com.herewhite.sdk.WhiteboardView
import java.util.concurrent.atomic.AtomicReference

class BoardLayoutTask(
    private val whiteboardView: WhiteboardView,
    private val originWidth: AtomicReference<Int?>,
    private val originHeight: AtomicReference<Int?>,
    private val fragment: WhiteBoardFragment,
    private val isScaleUp: Boolean
) :
    Runnable {
    override fun run() {
        (fragment.findCachedViewById(R.id.cl_root) as RelativeLayout).invalidate()
        // Root ratio below `scale` means the root is too narrow, so width is kept and height
        // derived: a 1000x800 root (1.25) with scale 1.6 gives 1000x625. A 2000x800 root (2.5)
        // keeps height and gives 1280x800. An equal ratio fills the root.
        val layoutParams: LinearLayout.LayoutParams = if ((fragment.findCachedViewById(R.id.cl_root) as RelativeLayout)
                .width / (fragment.findCachedViewById(R.id.cl_root) as RelativeLayout)
                .height.toFloat()
            < fragment.scale
        ) {
            LinearLayout.LayoutParams(
                (fragment.findCachedViewById(R.id.cl_root) as RelativeLayout).width,
                ((fragment.findCachedViewById(R.id.cl_root) as RelativeLayout).width / fragment.scale).toInt()
            )
        } else if ((fragment.findCachedViewById(R.id.cl_root) as RelativeLayout).width / (fragment.findCachedViewById(R.id.cl_root) as RelativeLayout)
                .height.toFloat()
            > fragment.scale
        ) {
            LinearLayout.LayoutParams(
                ((fragment.findCachedViewById(R.id.cl_root) as RelativeLayout).height * fragment.scale).toInt(),
                (fragment.findCachedViewById(R.id.cl_root) as RelativeLayout).height
            )
        } else {
            LinearLayout.LayoutParams(
                (fragment.findCachedViewById(R.id.cl_root) as RelativeLayout).width,
                (fragment.findCachedViewById(R.id.cl_root) as RelativeLayout).height
            )
        }
        // `fl_content` gets the same size as the board, so its children share the board's
        // coordinate space.
        val contentParams = FrameLayout.LayoutParams(
            layoutParams.width, layoutParams.height
        )
        // `fl_content_top` is centred in the root, leaving equal bars on the sides that do not fit
        // the ratio.
        val layoutParamsFront = RelativeLayout.LayoutParams(
            layoutParams.width, layoutParams.height
        )
        layoutParamsFront.addRule(RelativeLayout.CENTER_IN_PARENT)
        (fragment.findCachedViewById(R.id.fl_content_top) as FrameLayout).layoutParams =
            layoutParamsFront
        (fragment.findCachedViewById(R.id.fl_content) as FrameLayout).layoutParams =
            contentParams
        (fragment.findCachedViewById(R.id.fl_content) as FrameLayout)
            .addView(whiteboardView, 0, layoutParams)
        // The sizes are read back from the params just attached, so they equal the board size
        // chosen above.
        val width = whiteboardView.layoutParams?.width
        val height = whiteboardView.layoutParams?.height
        if (fragment.scaleX == 0.0) {
            // The factor is always the larger size over the smaller, so `scaleX` is at least 1;
            // `isScaleUp` then decides whether to multiply or divide. With origin width 800 and
            // board width 1000, or origin 1000 and board 800, `scaleX` is 1.25 in both cases. The
            // `!!` throws if the origin sizes were never stored.
            if (width!! > originWidth.get()!!) {
                fragment.scaleX = width.toDouble() / originWidth.get()!!
                fragment.scaleY = height!!.toDouble() / originHeight.get()!!
            } else {
                fragment.scaleX = originWidth.get()!!.toDouble() / width
                fragment.scaleY = originHeight.get()!!.toDouble() / height!!
            }
        }
        (fragment.findCachedViewById(R.id.fl_content_top) as FrameLayout).children
            .forEach {
                // `fl_content` was already sized above and is skipped. Every other child must use
                // `FrameLayout.LayoutParams`, or the cast throws.
                if (it != fragment.findCachedViewById(R.id.fl_content)) {
                    val lp = (it.layoutParams as FrameLayout.LayoutParams)
                    // Widths and left/right margins use `scaleX`, while heights and top/bottom
                    // margins use `scaleY`. With a width of 200 and `scaleX` 1.25, scaling up
                    // gives 250 and scaling down gives 160; `toInt` truncates the result.
                    lp.width =
                        if (isScaleUp) (lp.width * fragment.scaleX).toInt() else (lp.width / fragment.scaleX).toInt()
                    lp.height =
                        if (isScaleUp) (lp.height * fragment.scaleY).toInt() else (lp.height / fragment.scaleY).toInt()
                    lp.leftMargin =
                        if (isScaleUp) (lp.leftMargin * fragment.scaleX).toInt() else (lp.leftMargin / fragment.scaleX).toInt()
                    lp.topMargin =
                        if (isScaleUp) (lp.topMargin * fragment.scaleY).toInt() else (lp.topMargin / fragment.scaleY).toInt()
                    lp.bottomMargin =
                        if (isScaleUp) (lp.bottomMargin * fragment.scaleY).toInt() else (lp.bottomMargin / fragment.scaleY).toInt()
                    lp.rightMargin =
                        if (isScaleUp) (lp.rightMargin * fragment.scaleX).toInt() else (lp.rightMargin / fragment.scaleX).toInt()
                    it.layoutParams = lp
                }
            }
        (fragment.findCachedViewById(R.id.fl_content) as FrameLayout).children.forEach {
            // The same rescaling is done for the views inside `fl_content`, leaving out the
            // whiteboard itself, which already has its final size.
            if (it != whiteboardView) {
                val lp = (it.layoutParams as FrameLayout.LayoutParams)
                lp.width =
                    if (isScaleUp) (lp.width * fragment.scaleX).toInt() else (lp.width / fragment.scaleX).toInt()
                lp.height =
                    if (isScaleUp) (lp.height * fragment.scaleY).toInt() else (lp.height / fragment.scaleY).toInt()
                lp.leftMargin =
                    if (isScaleUp) (lp.leftMargin * fragment.scaleX).toInt() else (lp.leftMargin / fragment.scaleX).toInt()
                lp.topMargin =
                    if (isScaleUp) (lp.topMargin * fragment.scaleY).toInt() else (lp.topMargin / fragment.scaleY).toInt()
                lp.bottomMargin =
                    if (isScaleUp) (lp.bottomMargin * fragment.scaleY).toInt() else (lp.bottomMargin / fragment.scaleY).toInt()
                lp.rightMargin =
                    if (isScaleUp) (lp.rightMargin * fragment.scaleX).toInt() else (lp.rightMargin / fragment.scaleX).toInt()
                it.layoutParams = lp
            }
        }
        // The report task is posted on `fl_content`, so it runs on the UI thread one second after
        // layout.
        val countTimeEntity = fragment.currentCountTimeEntity
        if (countTimeEntity != null) {
            val task = TimeCounterReportTask(
                countTimeEntity, fragment
            )
            (fragment.findCachedViewById(R.id.fl_content) as FrameLayout)
                .postDelayed(task, 1000)
        }
        fragment.applyNameBarRotation()
    }
}
