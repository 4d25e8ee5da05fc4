/*
 * Tests DrawingView on a yellow 600 by 600 photo with its own DrawingOriginator. Strokes, shapes,
 * inverse and whole masks must each add one history entry, paint maskBitmap where expected and
 * report undo availability through onUndoableChange. The alpha of a maskBitmap pixel measures how
 * blurred that point is. composeImage shows blurBitmap over the photo according to that mask.
 */
package com.caltabex.blurphoto.customview

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import com.caltabex.blurphoto.MainActivity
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
class DrawingViewTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val history = DrawingOriginator()
    /**
     * Records every value sent to onUndoableChange, in order.
     */
    private val undoable = mutableListOf<Boolean>()
    private val view = DrawingView(activity, Robolectric.buildAttributeSet().build()).apply {
        drawingOriginator = history
        onUndoableChange = { undoable += it }
        activity.setContentView(FrameLayout(activity).also { it.addView(this, 600, 600) })
        val photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.YELLOW) }
        setImageDrawable(BitmapDrawable(activity.resources, photo))
        toolMode = Tool.BLUR
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun aBlurStrokePaintsTheMaskAndJoinsTheHistory() {
        // A horizontal stroke at y = 100 from x = 40 to 160 covers (100, 100) but not (300, 550);
        // finishing it reports undo available exactly once.
        touch(MotionEvent.ACTION_DOWN, 40f, 100f)
        touch(MotionEvent.ACTION_MOVE, 160f, 100f)
        touch(MotionEvent.ACTION_UP, 160f, 100f)

        assertEquals(1, history.getPaths().size)
        assertEquals(listOf(true), undoable)
        assertTrue(Color.alpha(view.maskBitmap!!.getPixel(100, 100)) > 0)
        assertEquals(0, Color.alpha(view.maskBitmap!!.getPixel(300, 550)))
    }

    @Test
    fun aCancelledStrokeKeepsTheStrokesBeforeIt() {
        touch(MotionEvent.ACTION_DOWN, 40f, 100f)
        touch(MotionEvent.ACTION_UP, 60f, 100f)
        touch(MotionEvent.ACTION_DOWN, 40f, 150f)
        // ACTION_CANCEL ends a stroke without adding to the history, for both blur and erase, and
        // leaves the finished stroke in place.
        touch(MotionEvent.ACTION_CANCEL, 60f, 150f)
        assertEquals(1, history.getPaths().size)

        view.toolMode = Tool.ERASE
        touch(MotionEvent.ACTION_DOWN, 40f, 100f)
        touch(MotionEvent.ACTION_CANCEL, 60f, 100f)
        assertEquals(1, history.getPaths().size)
    }

    @Test
    fun undoAndRedoRedrawTheMask() {
        touch(MotionEvent.ACTION_DOWN, 40f, 100f)
        touch(MotionEvent.ACTION_UP, 160f, 100f)
        view.undo()
        assertEquals(0, Color.alpha(view.maskBitmap!!.getPixel(100, 100)))
        // Undoing the only stroke clears the mask and reports false; redo restores it and reports
        // true.
        assertEquals(listOf(true, false), undoable)

        view.redo()
        assertTrue(Color.alpha(view.maskBitmap!!.getPixel(100, 100)) > 0)
        assertEquals(listOf(true, false, true), undoable)
    }

    @Test
    fun aCheckedShapeBlursInsideIt() {
        view.toolMode = Tool.SHAPE
        // The 80 given as the current percent becomes the saved shape's hardness.
        view.updateWithCurrentPersent(80f, null)
        // Saving a circle of radius 100 about (300, 300) blurs inside it and leaves (40, 560)
        // clear.
        view.saveShapeToMaskingCanvas(android.graphics.Path().apply { addCircle(300f, 300f, 100f, android.graphics.Path.Direction.CW) })
        assertEquals(80, history.getPaths().single().style.hardness)
        assertTrue(Color.alpha(view.maskBitmap!!.getPixel(300, 300)) > 0)
        assertEquals(0, Color.alpha(view.maskBitmap!!.getPixel(40, 560)))
    }

    @Test
    fun inverseSwapsBlurredAndSharpAsOneStep() {
        touch(MotionEvent.ACTION_DOWN, 40f, 100f)
        touch(MotionEvent.ACTION_UP, 160f, 100f)
        // Inverse is one history entry: the stroked point drops below alpha 40 and the untouched
        // point becomes fully opaque. A single undo returns that point to 0.
        view.inverse()
        assertEquals(2, history.getPaths().size)
        assertTrue(Color.alpha(view.maskBitmap!!.getPixel(100, 100)) < 40)
        assertEquals(255, Color.alpha(view.maskBitmap!!.getPixel(300, 550)))

        view.undo()
        assertEquals(0, Color.alpha(view.maskBitmap!!.getPixel(300, 550)))
    }

    @Test
    fun theExportedPictureIsBlurredWhereTheMaskIs() {
        view.blurBitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        touch(MotionEvent.ACTION_DOWN, 40f, 100f)
        touch(MotionEvent.ACTION_UP, 160f, 100f)
        val picture = view.composeImage()!!
        // Where the mask is set, the export shows the blue of blurBitmap; elsewhere the photo's
        // yellow stays exact.
        assertTrue(Color.blue(picture.getPixel(100, 100)) > 200 && Color.red(picture.getPixel(100, 100)) < 40)
        assertEquals(Color.YELLOW, picture.getPixel(300, 550))
    }

    @Test
    fun aWholeMaskReplacesTheMaskAsOneStep() {
        touch(MotionEvent.ACTION_DOWN, 40f, 100f)
        touch(MotionEvent.ACTION_UP, 160f, 100f)
        val background = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLACK)
            // The background is opaque black with a clear square spanning 200 to 399. After
            // updateDrawingBitmap the mask matches it as one entry, opaque outside the square and
            // clear inside it, and one undo clears it again.
            for (x in 200 until 400) for (y in 200 until 400) setPixel(x, y, Color.TRANSPARENT)
        }
        view.updateDrawingBitmap(background)
        assertEquals(2, history.getPaths().size)
        assertEquals(255, Color.alpha(view.maskBitmap!!.getPixel(50, 550)))
        assertEquals(0, Color.alpha(view.maskBitmap!!.getPixel(300, 300)))

        view.undo()
        assertEquals(0, Color.alpha(view.maskBitmap!!.getPixel(50, 550)))
    }
}
