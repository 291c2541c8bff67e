/*
 * Draws a horizontal seek bar and turns drags into a progress fraction for a listener. The
 * constructor builds the paints, rectangles and bitmap once. onMeasure sizes the track and filled
 * rectangles to the view and clamps the thumb position. onTouchEvent moves that position, resizes
 * the filled rectangle, reports progress and invalidates. onDraw paints from these shared fields,
 * so it relies on onMeasure having set the sizes.
 */
package com.evvelio.whiteboardlib.wedget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import app.core.AppContext
import app.ui.ColorUtil
import app.ui.DimenUtils

/**
 * 进度控制条
 */
class CustomSeekBarView : View {
    /**
     * Thumb margin in pixels, 10dp: the gap kept at each end of the bar. The drawn thumb is 0.6
     * times this wide.
     */
    private var thumbWidth = 0f
    private var trackPaint: Paint? = null
    private var progressPaint: Paint? = null
    private var bitmapPaint: Paint? = null
    private var thumbPaint: Paint? = null
    private var trackRect: RectF? = null
    private var progressRect: RectF? = null
    /**
     * Left edge of the thumb in pixels, which is also the right edge of the filled progress area.
     */
    private var progressX = 0f
    private var seekListener: SeekListener? = null
    private var backgroundBitmap: Bitmap? = null


    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        // Requires AppContext.application to be set, since the !! throws otherwise.
        val application = AppContext.application
        val appContext = application!!.applicationContext
        thumbWidth = DimenUtils.dpToPx(appContext, 10.0f).toFloat()
        trackPaint = Paint()
        trackPaint?.color =
            ColorUtil.getColor(context, com.evvelio.whiteboardlib.R.color.color_5b5e62)
        trackPaint?.style = Paint.Style.FILL
        progressPaint = Paint()
        progressPaint?.color =
            ColorUtil.getColor(context, com.evvelio.whiteboardlib.R.color.color_94a0ff)
        trackPaint?.style = Paint.Style.FILL
        bitmapPaint = Paint()
        bitmapPaint?.style = Paint.Style.FILL
        thumbPaint = Paint()
        thumbPaint?.color =
            ColorUtil.getColor(context, com.evvelio.whiteboardlib.R.color.color_94a0ff)
        thumbPaint?.style = Paint.Style.FILL
        trackRect = RectF()
        progressRect = RectF()
        // Decoded once here and drawn at full size from the view's top-left corner on every frame.
        backgroundBitmap = BitmapFactory.decodeResource(
            resources,
            com.evvelio.whiteboardlib.R.drawable.seek_bar_bg
        )
    }

    /**
     * Paint order matters: the track, then the filled part, then the bitmap over both, then the
     * thumb on top. The thumb is a rounded bar starting at progressX, 0.6 thumb widths wide and as
     * tall as the view.
     */
    override fun onDraw(canvas: Canvas?) {

        canvas?.drawRect(trackRect!!, trackPaint!!)
        canvas?.drawRect(progressRect!!, progressPaint!!)
        canvas?.drawBitmap(backgroundBitmap!!, 0.0f, 0.0f, bitmapPaint)
        canvas?.drawRoundRect(
            progressX,
            0.0f,
            progressX + thumbWidth * 0.6f,
            measuredHeight.toFloat(),
            60.0f, 60.0f, thumbPaint!!
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The thumb starts at the left stop; a relayout keeps the dragged position within the
        // stops.
        progressX = progressX.coerceIn(thumbWidth, maxOf(thumbWidth, measuredWidth.toFloat() - thumbWidth - thumbWidth * 0.6f))
        trackRect?.set(0.0f, 0.0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        progressRect?.set(
            0.0f, 0.0f, progressX, measuredHeight.toFloat()
        )
    }

    /**
     * Only move events change the position. Returning true for every event, including the down,
     * keeps the following moves coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_MOVE) {
            progressX = event.x
            if (event.x <= thumbWidth) {
                progressX = thumbWidth
            } else if (event.x >= measuredWidth.toFloat() - thumbWidth - thumbWidth * 0.6f) {
                progressX = measuredWidth.toFloat() - thumbWidth - thumbWidth * 0.6f
            }
            progressRect?.set(0.0f, 0.0f, progressX, measuredHeight.toFloat())
            // Progress is the thumb's distance from the left stop over the span between the stops,
            // so it runs from 0 at the left stop to 1 at the right one.
            seekListener?.onSeek((progressX - thumbWidth) / (measuredWidth - thumbWidth - thumbWidth * 0.6f - thumbWidth))
            invalidate()
        }
        return true
    }

    fun setSeekEvent(seekEvent: SeekListener) {
        seekListener = seekEvent
    }

    interface SeekListener {
        fun onSeek(progress: Float)
    }
}
