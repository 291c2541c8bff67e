/*
 * Draws a round color swatch that can be checked, sized to the smaller half of the view. onDraw
 * layers up to three circles: a white outline when checked, the filled swatch, and a light ring
 * around the fill once setFillColor has been given white, so a white swatch stays visible. The
 * fill is transparent until setFillColor is called.
 */
package com.evvelio.whiteboardlib.wedget.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.evvelio.whiteboardlib.R

import app.ui.DimenUtils

import kotlin.math.min

class ColorView(context: Context, attrs: AttributeSet?) : View(context, attrs), Checkable {

    private val checkedPaint = Paint()
    private var fillPaint = Paint()
    private var ringPaint = Paint()

    /**
     * Both sizes are turned into pixels once, in init, from 1 dp and 3 dp.
     */
    private var strokeWidth = 0f
    private var ringGap = 0f

    private var ringEnabled = false
    private var checked = false

    init {
        strokeWidth = DimenUtils.dpToPx(context, 1f).toFloat()
        checkedPaint.style = Paint.Style.STROKE
        checkedPaint.strokeWidth = strokeWidth
        checkedPaint.isAntiAlias = true
        checkedPaint.color = ContextCompat.getColor(context, R.color.white)

        ringPaint = Paint()
        ringPaint.style = Paint.Style.STROKE
        ringPaint.strokeWidth = strokeWidth
        ringPaint.isAntiAlias = true
        ringPaint.color = ContextCompat.getColor(context, R.color.color_eeeeee)

        fillPaint = Paint()
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        fillPaint.color = ContextCompat.getColor(context, R.color.transparent)

        ringGap = DimenUtils.dpToPx(context, 3f).toFloat()
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // These are integer halves; e.g. a 40 by 40 view with a 2 px stroke and a 6 px gap gives a
        // checked outline of radius 18 and a fill of radius 14, or a fill of 12 inside a ring of
        // radius 14.
        val cX = width / 2
        val cY = height / 2
        val max = min(cX, cY)
        if (isChecked) {
            canvas.drawCircle(cX.toFloat(), cY.toFloat(), max - strokeWidth, checkedPaint)
        }
        if (ringEnabled) {
            canvas.drawCircle(cX.toFloat(), cY.toFloat(), max.toFloat() - ringGap - strokeWidth, fillPaint)
            canvas.drawCircle(cX.toFloat(), cY.toFloat(), max - ringGap, ringPaint)
        } else {
            canvas.drawCircle(cX.toFloat(), cY.toFloat(), max.toFloat() - ringGap, fillPaint)
        }
    }

    override fun setChecked(checked: Boolean) {
        // Redraws only when the state really changes.
        if (this.checked != checked) {
            this.checked = checked
            invalidate()
        }
    }

    fun setFillColor(@ColorInt color: Int) {
        checkedPaint.isAntiAlias = true
        fillPaint.color = color
        // White is compared against the resource color, so only an exact match adds the ring.
        if (color == ContextCompat.getColor(context, R.color.white)) {
            ringEnabled = true
        }
        invalidate()
    }

    override fun toggle() {
        checked = !checked
        invalidate()
    }

    interface ColorSelectListener {
        fun onColorSelected(color: Int)
    }
}
