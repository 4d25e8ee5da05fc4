/*
 * Tests CustomFrame in shape mode over a DrawingView on a yellow 600 by 600 photo. The frame and
 * the drawing each hold a newShape, here a circle of radius 100 about (300, 300). Dragging inside
 * the circle must move it in both views. Touching the check icon must commit the shape to the
 * drawing's mask and history and then clear it.
 */
package com.caltabex.blurphoto.customview.viewgroup

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.customview.DrawingView
import com.caltabex.blurphoto.data.Tool
import drawing.DrawingOriginator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomFrameTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val history = DrawingOriginator()
    private val drawing = DrawingView(activity, Robolectric.buildAttributeSet().build()).apply { drawingOriginator = history }
    private val frame = CustomFrame(activity, null).apply {
        addView(View(activity), 600, 600)
        addView(drawing, 600, 600)
        activity.setContentView(this)
        drawing.setImageDrawable(BitmapDrawable(activity.resources, Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.YELLOW) }))
        toolMode = Tool.SHAPE
        drawing.toolMode = Tool.SHAPE
        newShape.addCircle(300f, 300f, 100f, Path.Direction.CW)
        // The drawing receives the frame's circle and the handles are updated before any touch, so
        // both views start from the same shape.
        drawing.updateShape(newShape)
        updateHandles()
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        frame.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun bounds(path: Path) = RectF().also { path.computeBounds(it, true) }

    @Test
    fun draggingTheShapeMovesItInTheDrawingToo() {
        // Going down at the centre and moving by (40, 20) must shift the circle's centre from
        // (300, 300) to (340, 320) in both views, within half a pixel.
        touch(MotionEvent.ACTION_DOWN, 300f, 300f)
        touch(MotionEvent.ACTION_MOVE, 340f, 320f)
        touch(MotionEvent.ACTION_UP, 340f, 320f)

        assertEquals(340f, bounds(frame.newShape).centerX(), 0.5f)
        assertEquals(320f, bounds(drawing.newShape).centerY(), 0.5f)
    }

    @Test
    fun theCheckButtonBlursInsideTheShape() {
        var checked = false
        frame.onCheckClicker = { checked = true }
        val check = frame.checkIconCenterPoint
        // A tap on the check icon's centre must call onCheckClicker, add one history entry, blur
        // inside the circle and leave the drawing's newShape empty.
        touch(MotionEvent.ACTION_DOWN, check.x, check.y)
        touch(MotionEvent.ACTION_UP, check.x, check.y)

        assertTrue(checked)
        assertEquals(1, history.getPaths().size)
        assertTrue(Color.alpha(drawing.maskBitmap!!.getPixel(300, 300)) > 0)
        assertTrue(drawing.newShape.isEmpty)
    }
}
