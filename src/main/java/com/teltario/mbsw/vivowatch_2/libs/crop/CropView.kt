/*
 * Lets the user pick a square crop of a bitmap. fit() makes the frame the largest centred square
 * of the view. While scale is 0, it also picks the scale and offsets that make the picture just
 * cover the frame. A new bitmap or a size change resets scale to 0, so the next draw refits. Drags
 * shift the offsets, pinches go through zoom(), and clamp() after each keeps the frame inside the
 * picture.
 */
package com.teltario.mbsw.vivowatch_2.libs.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * Shows a picture under a centred square frame; the picture is moved by dragging and zoomed by
 * pinching, never so far that the frame leaves it. croppedData is the part inside the frame.
 */
class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var bitmap: Bitmap? = null
        set(value) {
            field = value
            scale = 0f
            invalidate()
        }

    private val frame = RectF()
    /**
     * Screen pixels per picture pixel, or 0 while not fitted. The offsets are the screen position
     * of the picture's top-left corner.
     */
    private var scale = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val framePaint = Paint().apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 4f }
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoom(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    /**
     * The picture under the frame, at the picture's own resolution.
     */
    val croppedData: Bitmap
        get() {
            val source = bitmap ?: return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            fit()
            // Maps the frame into picture pixels. Example: frame left 0, offsetX -100 and scale 2
            // give column 50. The coercion keeps rounding inside the picture.
            val left = ((frame.left - offsetX) / scale).toInt().coerceIn(0, source.width - 1)
            val top = ((frame.top - offsetY) / scale).toInt().coerceIn(0, source.height - 1)
            val side = (frame.width() / scale).toInt().coerceAtLeast(1)
            // min trims the side where rounding would run past the picture's right or bottom edge.
            return Bitmap.createBitmap(source, left, top, min(side, source.width - left), min(side, source.height - top))
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scale = 0f
    }

    /**
     * The frame is the largest centred square; the first fit makes the picture just cover it.
     */
    private fun fit() {
        val source = bitmap ?: return
        // Before layout, when width or height is 0, the frame falls back to the picture's short
        // side.
        val side = if (width > 0 && height > 0) min(width, height).toFloat() else min(source.width, source.height).toFloat()
        val cx = if (width > 0) width / 2f else side / 2f
        val cy = if (height > 0) height / 2f else side / 2f
        frame.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2)
        if (scale == 0f) {
            // Example: a 1080x1920 view and a 4000x3000 picture give side 1080 and scale 0.36. The
            // picture is drawn 1440x1080 at offset (-180, 420), which matches the frame exactly in
            // height.
            scale = side / min(source.width, source.height)
            offsetX = cx - source.width * scale / 2
            offsetY = cy - source.height * scale / 2
        }
        clamp()
    }

    private fun minScale(): Float {
        val source = bitmap ?: return 1f
        return frame.width() / min(source.width, source.height)
    }

    private fun zoom(factor: Float, fx: Float, fy: Float) {
        // The scale never drops below the one where the short side fills the frame. The offsets
        // move so that the pinch focus point stays over the same picture pixel.
        val newScale = max(scale * factor, minScale())
        offsetX = fx - (fx - offsetX) * newScale / scale
        offsetY = fy - (fy - offsetY) * newScale / scale
        scale = newScale
        clamp()
        invalidate()
    }

    private fun clamp() {
        val source = bitmap ?: return
        // Allowed range: the picture's left edge at or left of frame.left and its right edge at or
        // right of frame.right; the same holds vertically.
        offsetX = offsetX.coerceIn(frame.right - source.width * scale, frame.left)
        offsetY = offsetY.coerceIn(frame.bottom - source.height * scale, frame.top)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) return false
        // The detector sees every event first, and a move during a pinch is not also taken as a
        // drag.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = event.x; lastY = event.y }
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress) {
                offsetX += event.x - lastX
                offsetY += event.y - lastY
                lastX = event.x; lastY = event.y
                clamp()
                invalidate()
            }
        }
        // Returning true claims the gesture so the events after ACTION_DOWN keep arriving.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = bitmap ?: return
        fit()
        val matrix = Matrix().apply { setScale(scale, scale); postTranslate(offsetX, offsetY) }
        canvas.drawBitmap(source, matrix, paint)
        canvas.drawRect(frame, framePaint)
    }
}
