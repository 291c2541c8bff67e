/*
 * Moves a board child view by dragging, or resizes it from its top corners while keeping its
 * aspect ratio. The press point (`downX`/`downY`) and `touchMode` are kept on the fragment, so
 * they are shared with `ResizeTouchListener`, which uses modes 2 and 3 for the bottom corners. On
 * each move the listener applies the delta since the last event to the layout params and lays the
 * view out at once. It then reports the new position through `dispatchBoardMove` and moves the
 * stored press point to the current position, so deltas stay incremental.
 */
package app.whiteboard

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.evvelio.whiteboardlib.entity.BoardEntity
import app.ui.DimenUtils

class DragResizeTouchListener(private val container: View, private val fragment: WhiteBoardFragment, private val entity: BoardEntity, private val target: View) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The listener does not handle touches when the board is not operable, or for count-time
        // children, so those views cannot be moved.
        if (!fragment.operable || entity.childType == "countTime") {
            return false
        }
        // The board is selected on every event, before the `childWinStatus` check, so a board in
        // status 2 is still selected but not moved.
        fragment.selectBoard(target, entity)
        val state = fragment.boardState
        if (state != null) {
            if (state.childWinStatus == 2) {
                return false
            }
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are stored because the view moves under the finger, which
                // would shift local coordinates.
                fragment.downX = event.rawX
                fragment.downY = event.rawY
                Log.i(
                    "mIsScale",
                    "event.rawX:" + event.rawX + " ,event.rawY:" + event.rawY + " ,event.x:" + event.x + " ,event.y" + event.y
                )
                // touch mode 1: top-left corner handle, 4: top-right corner handle
                if (event.x < fragment.edgeSize && event.y < fragment.edgeSize) {
                    fragment.touchMode = 1
                } else if (event.x < target.width && event.x >= target.width - fragment.edgeSize && event.y < fragment.edgeSize) {
                    fragment.touchMode = 4
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - fragment.downX
                val dy = event.rawY - fragment.downY
                when (fragment.touchMode) {
                    1 -> {
                        // Width shrinks by `dx` and height by the same proportion, so the aspect
                        // ratio holds. A 400x300 view with dx -20 becomes 420x315: left moves 20
                        // left, top moves 15 up, and the bottom stays fixed.
                        val lp = FrameLayout.LayoutParams(
                            target.width - dx.toInt(),
                            target.height - (dx * target.height / target.width).toInt()
                        )
                        lp.leftMargin = target.left + dx.toInt()
                        lp.topMargin = target.bottom - target.height + (dx * target.height / target.width).toInt()
                        lp.rightMargin = (target.left + target.width).toInt()
                        lp.bottomMargin = target.bottom
                        target.layoutParams = lp
                        // Calling `layout` directly moves the view in this frame without waiting
                        // for a layout pass driven by the new params.
                        target.layout(
                            target.left + dx.toInt(),
                            target.bottom - target.height + (dx * target.height / target.width).toInt(),
                            target.left + target.width,
                            target.bottom
                        )
                        target.postInvalidate()
                        fragment.dispatchBoardMove(target, target.left.toFloat(), target.top.toFloat(), isScale = true)
                    }
                    4 -> {
                        // The left and bottom edges stay fixed, and the right edge follows `dx`.
                        // With dx 20, a 400x300 view becomes 420x315 and its top rises by 15.
                        val lp = FrameLayout.LayoutParams(
                            target.width + dx.toInt(),
                            target.height + (dx * target.height / target.width).toInt()
                        )
                        lp.leftMargin = target.left
                        lp.topMargin = target.bottom - target.height - (dx * target.height / target.width).toInt()
                        lp.rightMargin = target.left + target.width + dx.toInt()
                        lp.bottomMargin = target.bottom
                        target.layoutParams = lp
                        target.layout(
                            target.left,
                            target.bottom - target.height - (dx * target.height / target.width).toInt(),
                            target.left + target.width + dx.toInt(),
                            target.bottom
                        )
                        target.postInvalidate()
                        fragment.dispatchBoardMove(target, target.left.toFloat(), target.top.toFloat(), isScale = true)
                    }
                    else -> {
                        // 限制拖动窗口不超出屏幕
                        var l = target.left + dx
                        var t = target.top + dy
                        var r = target.right + dx
                        var b = target.bottom + dy
                        if (l < 0) {
                            l = 0f
                            r = l + target.width
                        }
                        if (t < 0) {
                            t = 0f
                            b = t + target.height
                        }
                        if (r > DimenUtils.getScreenWidth(container.context)) {
                            r = DimenUtils.getScreenWidth(container.context).toFloat()
                            l = r - target.width
                        }
                        if (b > DimenUtils.getScreenHeight(container.context)) {
                            b = DimenUtils.getScreenHeight(container.context).toFloat()
                            t = b - target.height
                        }
                        // A drag keeps the current size; only the position changes.
                        val lp = FrameLayout.LayoutParams(
                            target.width,
                            target.height
                        )
                        lp.leftMargin = l.toInt()
                        lp.topMargin = t.toInt()
                        lp.rightMargin = r.toInt()
                        lp.bottomMargin = b.toInt()
                        target.layoutParams = lp
                        target.layout(l.toInt(), t.toInt(), r.toInt(), b.toInt())
                        target.postInvalidate()
                        fragment.dispatchBoardMove(target, target.left.toFloat(), target.top.toFloat(), isScale = false)
                    }
                }
                // The press point is reset after each move, so the next `dx`/`dy` measures only
                // the new motion.
                fragment.downX = event.rawX
                fragment.downY = event.rawY
            }
            else -> {
                // Any other action, such as UP or CANCEL, ends the gesture by clearing the mode.
                fragment.touchMode = -1
            }
        }
        return true
    }
}
