/*
 * Draws a circular progress ring. A colored arc starts at the three o'clock position and runs
 * clockwise for the current share of the maximum, a gray arc covers the rest, and the progress
 * number can be shown centered inside. Colors, stroke width, text size and text visibility come
 * from styled attributes at construction. updateProgress and setColor change this state and then
 * call invalidate, so onDraw repaints with the new values.
 */
package com.evvelio.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import app.core.AppContext
import app.ui.ColorUtil
import app.ui.DimenUtils
import com.evvelio.common.R
import kotlin.math.abs

class CustomRingChart(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    /**
     * Each default here is also the fallback passed in init, so the two places must be changed
     * together.
     */
    private var ringColor: Int = ColorUtil.getColor(AppContext.application!!, R.color.color_94a0ff)
    private var grayColor: Int = ColorUtil.getColor(AppContext.application!!, R.color.color_f5f5f5)
    private var textColor: Int = ColorUtil.getColor(AppContext.application!!, R.color.color_333333)
    private var textSize: Float = DimenUtils.dpToPx(AppContext.application!!, 20f).toFloat()
    private var strokeWidth: Float = DimenUtils.dpToPx(AppContext.application!!, 4f).toFloat()
    /**
     * Text is drawn only when this holds a value other than GONE or INVISIBLE, so the default GONE
     * hides it.
     */
    private var textVisibility: Int = View.GONE
    private var text: String = "0"
    private var ringPaint: Paint? = null
    private var grayPaint: Paint? = null
    private var textPaint: Paint? = null
    /**
     * Degrees covered by the colored arc, from 0 to 360 while progress stays within maxProgress.
     */
    private var sweepAngle = 0F
    private var grayRect: RectF? = null
    private var ringRect: RectF? = null
    /**
     * Styled attributes override the defaults set above; the typed array is recycled once read.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomRingChart)
        ringColor = typedArray.getColor(R.styleable.CustomRingChart_color_paint, ColorUtil.getColor(AppContext.application!!, R.color.color_94a0ff))
        grayColor = typedArray.getColor(R.styleable.CustomRingChart_gray_paint, ColorUtil.getColor(AppContext.application!!, R.color.color_f5f5f5))
        textColor = typedArray.getColor(R.styleable.CustomRingChart_text_color, ColorUtil.getColor(AppContext.application!!, R.color.color_333333))
        textSize = typedArray.getDimension(R.styleable.CustomRingChart_text_size, DimenUtils.dpToPx(context, 20f).toFloat())
        strokeWidth = typedArray.getDimension(R.styleable.CustomRingChart_paint_width, DimenUtils.dpToPx(context, 4f).toFloat())
        textVisibility = typedArray.getInteger(R.styleable.CustomRingChart_text_visibility, View.GONE)
        typedArray.recycle()

        ringPaint = Paint()
        ringPaint?.apply {
            isAntiAlias = true
            color = ringColor
            style = Paint.Style.STROKE
            strokeWidth = this@CustomRingChart.strokeWidth
            // Only the colored arc gets round caps, so its ends look rounded while the gray arc's
            // ends stay square.
            strokeCap = Paint.Cap.ROUND
        }
        grayPaint = Paint()
        grayPaint?.apply {
            isAntiAlias = true
            color = grayColor
            style = Paint.Style.STROKE
            strokeWidth = this@CustomRingChart.strokeWidth
        }
        textPaint = Paint()
        // Text size and color come from the text_size and text_color attributes read above, 20dp
        // and color_333333 by default.
        textPaint?.apply {
            isAntiAlias = true
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            textSize = this@CustomRingChart.textSize
            color = textColor
        }
        grayRect = RectF()
        ringRect = RectF()
    }
    public fun updateProgress(progress: Int, maxProgress: Int) {
        // Progress is scaled to degrees, so 25 of 100 gives 90, a quarter ring; maxProgress must
        // be non-zero. The label shows the raw progress value, not a percentage.
        sweepAngle = progress * 360F / maxProgress
        text = progress.toString()
        invalidate()
    }
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Both rectangles are inset by the full stroke width on every side. The stroke straddles
        // the path by half its width, so the arcs stay inside the view. They are recomputed on
        // each draw to follow size changes.
        grayRect?.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth)
        ringRect?.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth)
        canvas?.apply {
            drawArc(ringRect!!, 0F, sweepAngle, false, ringPaint!!)
            // The gray arc starts where the colored arc ends and spans the remaining degrees, so
            // together they always close the circle.
            drawArc(grayRect!!, sweepAngle, 360F - sweepAngle, false, grayPaint!!)
            if (textVisibility != View.GONE && textVisibility != View.INVISIBLE) {
                val fontMetrics = textPaint!!.fontMetrics
                val fontHeight: Float = fontMetrics.bottom - fontMetrics.top
                // This is the offset from the ring's vertical center down to the baseline that
                // centers the text box. With top -20 and bottom 5, fontHeight is 25, so the
                // baseline sits 7.5 below center and the box spans 12.5 above and below it.
                val textBaselineY: Float = fontHeight / 2 - fontMetrics.bottom
                val centerY = ringRect?.centerY()!! + textBaselineY
                // Half the measured text width, for horizontal centering.
                val halfTextWidth = textPaint!!.measureText(text) / 2
                drawText(text, ringRect!!.centerX() - halfTextWidth, centerY, textPaint!!)
            }
        }
    }
    public fun setColor(color: Int) {
        this.ringColor = color
        ringPaint?.apply {
            isAntiAlias = true
            // Only the color differs from the init settings; the other paint settings are
            // reapplied unchanged.
            this.color = ringColor
            style = Paint.Style.STROKE
            strokeWidth = this@CustomRingChart.strokeWidth
            strokeCap = Paint.Cap.ROUND
        }
        invalidate()
    }


}
