/*
 * Resizes a board child view from its bottom-left or bottom-right corner, keeping its aspect
 * ratio. On DOWN it tests whether the press falls within `edgeSize` of a bottom corner of
 * `rl_oper` and stores the mode (2 or 3) in the fragment's shared `touchMode`. It returns false
 * for presses outside those corners. On MOVE it applies the incremental `dx` to the layout params
 * and lays the view out at once. It reports the result through `dispatchBoardMove` with `isScale`
 * true.
 */
package app.whiteboard

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.evvelio.whiteboardlib.R
import com.evvelio.whiteboardlib.entity.BoardEntity

class ResizeTouchListener(private val container: View, private val fragment: WhiteBoardFragment, private val entity: BoardEntity, private val target: View) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if(!fragment.operable){
            return false
        }
        var consume = false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Unlike the drag listener, this one selects the board only on DOWN, and it
                // selects it even when the press misses both corners.
                fragment.selectBoard(target, entity)
                fragment.downX = event.rawX
                fragment.downY = event.rawY
                // touch mode 2: bottom-left corner handle, 3: bottom-right corner handle
                consume = if (event.x < fragment.edgeSize && event.y < container.findViewById<RelativeLayout>(
                        R.id.rl_oper).height && event.y >= container.findViewById<RelativeLayout>(
                        R.id.rl_oper).height - fragment.edgeSize
                ) {
                    fragment.touchMode = 2
                    true
                } else if (event.x < container.findViewById<RelativeLayout>(
                        R.id.rl_oper).width && event.x >= container.findViewById<RelativeLayout>(
                        R.id.rl_oper).width - fragment.edgeSize && event.y < container.findViewById<RelativeLayout>(
                        R.id.rl_oper).height && event.y >= container.findViewById<RelativeLayout>(
                        R.id.rl_oper).height - fragment.edgeSize
                ) {
                    fragment.touchMode = 3
                    true
                } else {
                    false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - fragment.downX
                val dy = event.rawY - fragment.downY
                when (fragment.touchMode) {
                    2 -> {
                        // The top edge stays fixed, and the left edge and bottom follow `dx`. A
                        // 400x300 view with dx -40 becomes 440x330: left moves 40 left and the
                        // bottom moves down by 30.
                        val lp = FrameLayout.LayoutParams(
                            target.width - dx.toInt(),
                            target.height - (dx * target.height / target.width).toInt()
                        )
                        lp.leftMargin = target.left + dx.toInt()
                        lp.topMargin = target.top
                        lp.rightMargin = (target.left + target.width).toInt()
                        lp.bottomMargin =
                            target.top + target.height - (dx * target.height / target.width).toInt()
                        target.layoutParams = lp
                        target.layout(
                            target.left + dx.toInt(), target.top,
                            target.left + target.width,
                            target.top + target.height - (dx * target.height / target.width).toInt()
                        )
                        target.postInvalidate()
                        fragment.dispatchBoardMove(target, target.left.toFloat(), target.top.toFloat(), isScale = true)
                    }
                    3 -> {
                        // The top and left edges stay fixed. With dx 40, a 400x300 view becomes
                        // 440x330 as the right and bottom edges move out.
                        val lp = FrameLayout.LayoutParams(
                            target.width + dx.toInt(),
                            target.height + (dx * target.height / target.width).toInt()
                        )
                        lp.leftMargin = target.left
                        lp.topMargin = target.top
                        lp.rightMargin = target.left + target.width + dx.toInt()
                        lp.bottomMargin =
                            target.top + target.height + (dx * target.height / target.width).toInt()
                        target.layoutParams = lp
                        target.layout(
                            target.left, target.top,
                            target.left + target.width + dx.toInt(),
                            target.top + target.height + (dx * target.height / target.width).toInt()
                        )
                        target.postInvalidate()
                        fragment.dispatchBoardMove(target, target.left.toFloat(), target.top.toFloat(), isScale = true)
                    }
                }
                // The press point is moved even when the mode is neither 2 nor 3, so every MOVE is
                // consumed without resizing.
                fragment.downX = event.rawX
                fragment.downY = event.rawY
                consume = true
            }

            else -> {
                // Clearing the mode to -1 also affects `DragResizeTouchListener`, which treats -1
                // as a plain drag.
                fragment.touchMode = -1
            }
        }
        return consume
    }
}
