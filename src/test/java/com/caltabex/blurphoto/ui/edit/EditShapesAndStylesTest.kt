/*
 * Drives the photo editor under Robolectric to check the shape tool and the style panel. Each test
 * builds a fresh editor through EditorTestHost, which walks from the splash screen to the editor
 * with a generated photo. The test then acts through tool clicks, the shape popup, style picks and
 * single-finger touch sequences sent to the frame or to a control. Shape geometry is read back by
 * bounds, which measures the drawing view's newShape path, so positions are compared as rectangles
 * before and after each touch. Outcomes are read from the drawing view's mask bitmap, paint and
 * path history, and from both filter generators.
 */
package com.caltabex.blurphoto.ui.edit

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.customview.AngleControlView
import com.caltabex.blurphoto.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import model.EditDefaults
import shader.MotionBlurFilter

/**
 * Native graphics mode runs real Bitmap, Path and Paint code, which the mask-pixel reads and path
 * bounds below depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditShapesAndStylesTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own host, with a new
     * device id and a newly added photo.
     */
    private val host = EditorTestHost()

    /**
     * Inside an extension, this is the fragment, so the qualified this is needed to reach the
     * test's host.
     */
    private fun EditFragment.tool(id: Int) = this@EditShapesAndStylesTest.host.tool(this, id)

    private fun EditFragment.placeShape(popupId: Int) = this@EditShapesAndStylesTest.host.placeShape(this, popupId)

    /**
     * computeBounds with exact set to true gives the path's tight box; each call returns a new
     * RectF, so earlier snapshots stay fixed while later touches change the shape.
     */
    private fun bounds(editor: EditFragment) = RectF().also { editor.drawingImageView.newShape.computeBounds(it, true) }

    @Test
    fun eachShapeIsPlacedInTheMiddleAndMarked() {
        val editor = host.openEditor()
        // Maps each popup entry to the editor's own button for the same shape, so the loop can
        // check that the popup choice marks the matching button.
        val shapes = mapOf(
            R.id.shape_circle to editor.binding.shapeCircleFragmentEdit, R.id.shape_heart to editor.binding.shapeHeartFragmentEdit,
            R.id.shape_square to editor.binding.shapeSquareFragmentEdit, R.id.shape_door to editor.binding.shapeDoorFragmentEdit,
            R.id.shape_star to editor.binding.shapeStarFragmentEdit, R.id.shape_stamp to editor.binding.shapeStampFragmentEdit,
        )
        shapes.forEach { (popupId, button) ->
            editor.tool(R.id.tool_zoom)
            editor.clearShapeSelection()
            editor.placeShape(popupId)
            val placed = bounds(editor)
            assertFalse(placed.isEmpty)
            // Only the horizontal centre is checked, within 2 px of the frame's middle.
            assertEquals(editor.binding.frameImages.width / 2f, placed.centerX(), 2f)
            assertTrue(button.isSelected)
        }
        // Both panels are checked once, after all six placements, so they stay visible across
        // repeated placements.
        assertEquals(View.VISIBLE, editor.binding.shapeListFragmentEdit.visibility)
        assertEquals(View.VISIBLE, editor.binding.subfragmentShapeToolConfig.visibility)
    }

    @Test
    fun aShapeIsMovedAndScaledByItsHandles() {
        val editor = host.openEditor()
        editor.placeShape(R.id.shape_square)
        val frame = editor.binding.frameImages
        val before = bounds(editor)
        // A drag that starts on the shape's centre moves it. The 30 and 20 px offsets must show up
        // in the new centre within 1 px.
        host.touch(frame, MotionEvent.ACTION_DOWN to PointF(before.centerX(), before.centerY()),
            MotionEvent.ACTION_MOVE to PointF(before.centerX() + 30, before.centerY() + 20),
            MotionEvent.ACTION_UP to PointF(before.centerX() + 30, before.centerY() + 20))
        val moved = bounds(editor)
        assertEquals(before.centerX() + 30, moved.centerX(), 1f)
        assertEquals(before.centerY() + 20, moved.centerY(), 1f)

        // The bottom-right corner of frame.shapeBound acts as the scale handle. Pulling it 40 px
        // out on both axes must widen the shape by more than 20 px.
        val corner = PointF(frame.shapeBound.right, frame.shapeBound.bottom)
        host.touch(frame, MotionEvent.ACTION_DOWN to corner, MotionEvent.ACTION_MOVE to PointF(corner.x + 40, corner.y + 40),
            MotionEvent.ACTION_UP to PointF(corner.x + 40, corner.y + 40))
        assertTrue(bounds(editor).width() > moved.width() + 20)
    }

    @Test
    fun aPlacedShapeShowsItsIconsAndKeepsItsSizeWhenDragged() {
        val editor = host.openEditor()
        editor.placeShape(R.id.shape_circle)
        val frame = editor.binding.frameImages
        assertNotNull(frame.checkBitmapIcon)
        assertNotNull(frame.deleteBitmapIcon)
        val placed = bounds(editor)
        // The frame keeps its own newShape. Its width must match the drawing view's shape within 1
        // px, both before and after the drag.
        assertEquals(placed.width(), RectF().also { frame.newShape.computeBounds(it, true) }.width(), 1f)

        host.touch(frame, MotionEvent.ACTION_DOWN to PointF(placed.centerX(), placed.centerY()),
            MotionEvent.ACTION_MOVE to PointF(placed.centerX() + 30, placed.centerY() + 20),
            MotionEvent.ACTION_UP to PointF(placed.centerX() + 30, placed.centerY() + 20))
        assertEquals(placed.width(), bounds(editor).width(), 1f)
        assertEquals(placed.width(), RectF().also { frame.newShape.computeBounds(it, true) }.width(), 1f)
    }

    @Test
    fun checkAppliesTheShapeToTheMaskAndHidesTheShapeList() {
        val editor = host.openEditor()
        editor.placeShape(R.id.shape_circle)
        // The check icon's centre is hit in frame coordinates, since the touch goes straight to
        // the frame view.
        val check = editor.binding.frameImages.checkIconCenterPoint
        host.touch(editor.binding.frameImages, MotionEvent.ACTION_DOWN to PointF(check.x, check.y), MotionEvent.ACTION_UP to PointF(check.x, check.y))
        // Committing adds exactly one path. Because the circle sits in the middle, the mask's
        // centre pixel becomes non-transparent.
        assertEquals(1, editor.drawingImageView.drawingOriginator.getPaths().size)
        val mask = editor.drawingImageView.maskBitmap!!
        assertTrue(Color.alpha(mask.getPixel(mask.width / 2, mask.height / 2)) > 0)
        assertTrue(editor.drawingImageView.newShape.isEmpty)
        assertTrue(editor.binding.buttonUndoFragmentEdit.isEnabled)
        // The list hides after the commit rather than on the same call, so the test polls for it.
        waitUntil { editor.binding.shapeListFragmentEdit.visibility == View.GONE }

        // No shape is left: a tap where an empty shape's check button would sit adds nothing.
        val frame = editor.binding.frameImages
        val nowhere = PointF(frame.paddingShapeBound + frame.buttonRadius + 10f, 0f)
        host.touch(frame, MotionEvent.ACTION_DOWN to nowhere, MotionEvent.ACTION_UP to nowhere)
        assertEquals(1, editor.drawingImageView.drawingOriginator.getPaths().size)
    }

    @Test
    fun deleteDropsTheShapeAndTheSliderSetsItsEdge() {
        val editor = host.openEditor()
        editor.placeShape(R.id.shape_heart)
        // Setting progress from code still calls the bar's change listener (with fromUser false).
        // A progress of 0 leaves a hard edge with no mask filter; 80 adds a soft edge.
        editor.binding.subfragmentShapeToolConfig.findViewById<SeekBar>(R.id.seek_bar).progress = 0
        assertNull(editor.drawingImageView.shapePaint.maskFilter)
        editor.binding.subfragmentShapeToolConfig.findViewById<SeekBar>(R.id.seek_bar).progress = 80
        assertNotNull(editor.drawingImageView.shapePaint.maskFilter)

        // Deleting clears the pending shape without adding anything to the path history.
        val delete = editor.binding.frameImages.deleteIconCenterPoint
        host.touch(editor.binding.frameImages, MotionEvent.ACTION_DOWN to PointF(delete.x, delete.y), MotionEvent.ACTION_UP to PointF(delete.x, delete.y))
        assertTrue(editor.drawingImageView.newShape.isEmpty)
        assertEquals(0, editor.drawingImageView.drawingOriginator.getPaths().size)
    }

    /**
     * Indexes follow the adapter order checked below: 0 blur, 1 motion, 2 zoom, 3 pixel, 4
     * kuwahara.
     */
    private fun EditFragment.pickStyle(index: Int) = this@EditShapesAndStylesTest.host.pickStyle(this, index)

    @Test
    fun theStylePanelShowsEveryStyleAndPickingOneRendersIt() {
        val editor = host.openEditor()
        val adapter = editor.binding.subfragmentStyleToolConfig.styleAdapter
        assertEquals(listOf("blur", "motion", "zoom", "pixel", "kuwahara"), adapter.currentList.map { (it as EditDefaults).id })
        assertTrue((adapter.currentList[0] as EditDefaults).selected)
        // Bitmap does not override equals, so the later assertNotEquals checks that a different
        // bitmap object replaced this one.
        val before = editor.drawingImageView.blurBitmap
        editor.pickStyle(3)
        assertEquals("pixel", editor.currentMode)
        assertEquals("pixel", editor.binding.textToolTitle.text)
        // The style is rendered after the click returns, so the test waits for currentStyle before
        // reading the new bitmap.
        waitUntil { editor.drawingImageView.currentStyle == "pixel" }
        assertNotEquals(before, editor.drawingImageView.blurBitmap)
        assertEquals(editor.drawingImageView.originalBitmap!!.width, editor.drawingImageView.blurBitmap!!.width)

        // The slider's 0–100 range is scaled to a 0–255 value: 100 gives 255, which also becomes
        // the shape paint's full alpha.
        editor.binding.subfragmentStyleToolConfig.findViewById<SeekBar>(R.id.seek_bar).progress = 100
        assertEquals(255f, editor.drawingImageView.currentSeekBarValue, 0.01f)
        assertEquals(255, editor.drawingImageView.shapePaint.alpha)
    }

    @Test
    fun inZoomStyleTheZoomPointIsDragged() {
        val editor = host.openEditor()
        editor.pickStyle(2)
        waitUntil { editor.drawingImageView.currentStyle == "zoom" }
        val view = editor.drawingImageView
        // The drag starts at the view's centre and goes 40 px right. Both generators' zoomCenter x
        // must then pass 0.5, the middle as a fraction of the view.
        val start = PointF(view.width / 2f, view.height / 2f)
        host.touch(editor.binding.frameImages, MotionEvent.ACTION_DOWN to start,
            MotionEvent.ACTION_MOVE to PointF(start.x + 40, start.y), MotionEvent.ACTION_UP to PointF(start.x + 40, start.y))
        assertTrue(editor.filterGenerator.zoomCenter.x > 0.5f)
        assertTrue(editor.drawingFilterGenerator.zoomCenter.x > 0.5f)
    }

    @Test
    fun inMotionStyleTheAngleControlTurnsTheBlur() {
        val editor = host.openEditor()
        editor.pickStyle(1)
        val angle = editor.binding.angleZoomView as AngleControlView
        assertEquals(View.VISIBLE, angle.visibility)
        // A tap at the dial's top middle reads as 90 degrees, and the motion blur filter must take
        // the same angle.
        val top = PointF(angle.width / 2f, 0f)
        host.touch(angle, MotionEvent.ACTION_DOWN to top, MotionEvent.ACTION_UP to top)
        assertEquals(90, angle.angle)
        val motion = editor.drawingFilterGenerator.currentFilters().filterIsInstance<MotionBlurFilter>()
        assertEquals(90f, motion.first().angle, 0f)
    }
}
