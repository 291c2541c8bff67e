/*
 * Turns the horizontal seek bar vertical by swapping width and height during measuring and sizing.
 * It then rotates the canvas before the base class draws, so the inherited drawing runs along the
 * view's height with the maximum at the top. Touch positions are turned into progress directly
 * from y.
 */
package com.evvelio.common.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatSeekBar

class VerticalSeekBar(context: Context, set: AttributeSet?) : AppCompatSeekBar(context, set) {

    override fun onDraw(c: Canvas) {
        c.rotate(-90F)
        // After the -90 degree rotation the content would lie above the view, and shifting by
        // -height brings it back inside the bounds.
        c.translate(-height.toFloat(), 0F)
        super.onDraw(c)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        val action = event.action and MotionEvent.ACTION_MASK
        when (action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                // The top of the view maps to max and the bottom to 0. For example, max 100,
                // height 200 and y 50 give 100 - 25 = 75.
                progress = max - (max * event.y / height).toInt()
                onSizeChanged(width, height, 0, 0)
            }
        }
        return true
    }

}
