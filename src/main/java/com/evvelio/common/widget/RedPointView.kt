/*
 * Draws a filled dot whose radius is half the measured height, centered at (radius, radius), so it
 * fills a square view. The default color is color_fc3a3f, and setFillColor replaces it and
 * repaints.
 */
package com.evvelio.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.ui.ColorUtil
import com.evvelio.common.R

class RedPointView(context: Context, set: AttributeSet?) : View(context, set) {

    private var fillPaint: Paint? = null
    private var radius: Float = 0F

    init {
        fillPaint = Paint().apply {
            style = Paint.Style.FILL
        }
        fillPaint?.color = ColorUtil.getColor(context, R.color.color_fc3a3f)
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.let {
            it.drawCircle(radius, radius, radius, fillPaint!!)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The radius follows the height only, so in a view wider than it is tall the dot sits at
        // the left edge.
        radius = measuredHeight.toFloat() / 2
    }

    fun setFillColor(color: Int) {
        fillPaint?.color = color
        invalidate()
    }
}
