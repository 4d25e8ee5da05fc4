package com.caltabex.blurphoto.customview.iris

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs
import kotlin.math.max

/**
 * The iris sheet's tilt-shift preview: a sharp horizontal band across the photo with a soft ramp
 * above and below it. Dragging the band's middle moves it, dragging an edge of the band or of a
 * ramp resizes that part. Everything is kept in the shown bitmap's pixels ([bitmapSize]).
 */
class TiltShiftPreview(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    val bitmapSize = Point()
    val centerAnchor = PointF()
    /** The band's upper edge and the upper ramp's far edge. */
    val ovalLeftPoint = PointF()
    val secondLeftPoint = PointF()
    /** The band's lower edge and the lower ramp's far edge. */
    val ovalRightPoint = PointF()
    val secondRightPoint = PointF()
    val centerPath = Path()
    val leftGradientPath = Path()
    val rightGradientPath = Path()
    var hide = false
        set(value) {
            field = value
            invalidate()
        }
    private var bandHalf = 0f
    private var ramp = 0f
    private var dragged: PointF? = null
    private var lastY = 0f
    private val bandPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(60, 255, 204, 0) }
    private val rampPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(40, 30, 111, 217) }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(255, 204, 0) }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return
        bitmapSize.set(bitmap.width, bitmap.height)
        centerAnchor.set(bitmap.width / 2f, bitmap.height / 2f)
        bandHalf = bitmap.height / 10f
        ramp = bitmap.height / 10f
        buildPaths()
    }

    private fun buildPaths() {
        val w = bitmapSize.x.toFloat()
        val cy = centerAnchor.y
        ovalLeftPoint.set(centerAnchor.x, cy - bandHalf)
        secondLeftPoint.set(centerAnchor.x, cy - bandHalf - ramp)
        ovalRightPoint.set(centerAnchor.x, cy + bandHalf)
        secondRightPoint.set(centerAnchor.x, cy + bandHalf + ramp)
        centerPath.reset()
        centerPath.addRect(0f, ovalLeftPoint.y, w, ovalRightPoint.y, Path.Direction.CW)
        leftGradientPath.reset()
        leftGradientPath.addRect(0f, secondLeftPoint.y, w, ovalLeftPoint.y, Path.Direction.CW)
        rightGradientPath.reset()
        rightGradientPath.addRect(0f, ovalRightPoint.y, w, secondRightPoint.y, Path.Direction.CW)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (hide || bitmapSize.x == 0) return
        canvas.save()
        canvas.concat(imageMatrix)
        canvas.drawPath(leftGradientPath, rampPaint)
        canvas.drawPath(rightGradientPath, rampPaint)
        canvas.drawPath(centerPath, bandPaint)
        val radius = HANDLE_RADIUS / max(scale(), 0.01f)
        for (point in listOf(centerAnchor, ovalLeftPoint, secondLeftPoint, ovalRightPoint, secondRightPoint)) {
            canvas.drawCircle(point.x, point.y, radius, handlePaint)
        }
        canvas.restore()
    }

    private fun scale() = FloatArray(9).also { imageMatrix.getValues(it) }[Matrix.MSCALE_Y]

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (hide || bitmapSize.x == 0) return false
        val inverse = Matrix().also { imageMatrix.invert(it) }
        val y = floatArrayOf(event.x, event.y).also { inverse.mapPoints(it) }[1]
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val reach = 1.5f * HANDLE_RADIUS / max(scale(), 0.01f)
                dragged = listOf(centerAnchor, ovalLeftPoint, ovalRightPoint, secondLeftPoint, secondRightPoint)
                    .firstOrNull { abs(it.y - y) <= reach }
                lastY = y
            }
            MotionEvent.ACTION_MOVE -> {
                when (dragged) {
                    centerAnchor -> centerAnchor.y = (centerAnchor.y + y - lastY).coerceIn(0f, bitmapSize.y.toFloat())
                    ovalLeftPoint, ovalRightPoint -> bandHalf = max(abs(y - centerAnchor.y), 1f)
                    secondLeftPoint, secondRightPoint -> ramp = max(abs(y - centerAnchor.y) - bandHalf, 1f)
                }
                lastY = y
                buildPaths()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragged = null
        }
        return true
    }

    companion object {
        const val HANDLE_RADIUS = 12f
    }
}
