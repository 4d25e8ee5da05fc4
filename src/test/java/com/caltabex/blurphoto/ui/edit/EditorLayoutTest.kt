/*
 * Checks, on a fixed 360 x 720 dp xhdpi screen, that strokes and taps act where the user sees
 * them. Strokes are given as fractions of the photo, scaled by the drawable's intrinsic size, and
 * mapped through the image and frame matrices by host.drag. Their effect is read back from the
 * mask at the same fractions, so the checks hold at any fit or zoom. Control taps go through
 * tapWhereShown into the root view, at window positions, so a control only reacts if nothing drawn
 * over it takes the touch.
 */
package com.caltabex.blurphoto.ui.edit

import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.customview.AngleControlView
import com.caltabex.blurphoto.customview.viewgroup.BlurToolConfigLayout
import com.caltabex.blurphoto.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The editor on a 360 x 720 dp phone, with a portrait photo in a frame of another shape, touched where things show. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class EditorLayoutTest {
    /**
     * A 90 x 120 photo is portrait, while the frame is a different shape, so the photo's fit
     * within the frame takes part in the mapping.
     */
    private val host = EditorTestHost(photoWidth = 90, photoHeight = 120)

    /** The mask's alpha at a point given as fractions of the photo. */
    private fun EditFragment.maskAlpha(fx: Float, fy: Float): Int {
        // For a mask 90 pixels wide, fx 0.5 reads column 45. A fraction of 1 would fall outside
        // the bitmap, so callers stay below 1.
        val mask = drawingImageView.maskBitmap!!
        return Color.alpha(mask.getPixel((fx * mask.width).toInt(), (fy * mask.height).toInt()))
    }

    /** A finger drawn across the photo's width at [fy] of its height, between fractions [fromX] and [toX]. */
    private fun EditFragment.stroke(fy: Float, fromX: Float = 0.1f, toX: Float = 0.9f) {
        // Fractions are scaled by the drawable's intrinsic size, the units host.drag maps through
        // the image matrix.
        val shown = drawingImageView.drawable
        this@EditorLayoutTest.host.drag(this, fromX * shown.intrinsicWidth, fy * shown.intrinsicHeight, toX * shown.intrinsicWidth, fy * shown.intrinsicHeight)
    }

    @Test
    fun aDragPaintsUnderTheFingerWithEitherBrushPanelAndWhenZoomed() {
        val editor = host.openEditor()
        // Recorded so the end of the test can check that pinch zoom scales the content, not the
        // frame view.
        val frameSize = editor.binding.frameImages.run { width to height }

        host.tool(editor, R.id.tool_blur)
        editor.stroke(0.3f)
        // The painted row is fully opaque, while points 0.2 of the height above and below stay
        // clear, which bounds the brush's reach.
        assertTrue(editor.maskAlpha(0.5f, 0.3f) > 250)
        assertEquals(0, editor.maskAlpha(0.5f, 0.1f))
        assertEquals(0, editor.maskAlpha(0.5f, 0.5f))

        host.tool(editor, R.id.tool_erase)
        editor.stroke(0.3f)
        // Erasing along the same row brings its alpha back below 5.
        assertTrue(editor.maskAlpha(0.5f, 0.3f) < 5)

        host.tool(editor, R.id.tool_zoom)
        // The pinch spreads each finger from 50 to 75 px, a 1.5x scale. mapRadius(1f) above 1.2
        // shows the frame matrix took it.
        host.pinchOpen(editor)
        assertTrue(editor.binding.frameImages.mMatrix.mapRadius(1f) > 1.2f)
        host.tool(editor, R.id.tool_blur)
        // The zoomed stroke must still land at 0.75 of the photo's height, with rows 0.2 above and
        // below untouched.
        editor.stroke(0.75f, 0.3f, 0.7f)
        assertTrue(editor.maskAlpha(0.5f, 0.75f) > 250)
        assertEquals(0, editor.maskAlpha(0.5f, 0.55f))
        assertEquals(0, editor.maskAlpha(0.5f, 0.95f))
        assertEquals(frameSize, editor.binding.frameImages.run { width to height })
    }

    @Test
    fun eachToolsControlsTakeTheTapsWhereTheyShow() {
        val editor = host.openEditor()
        host.tool(editor, R.id.tool_blur)
        editor.stroke(0.3f)

        // Erase: a value label opens its slider, which a tap at its top sets to the most.
        host.tool(editor, R.id.tool_erase)
        val erase = editor.binding.subFragmentUnblurToolConfig
        // Tapping the value label toggles the vertical slider. The same tap later hides it again.
        host.tapWhereShown(BlurToolConfigLayout.getLayoutBinding(erase).textSizeNumber)
        assertTrue(erase.sizeVerticalSlider.isShown)
        // The slider's top reads as its maximum, so a tap at 2% of its height sets progress above
        // 90.
        host.tapWhereShown(erase.sizeVerticalSlider, fy = 0.02f)
        assertTrue(erase.sizeVerticalSlider.progress > 90)
        host.tapWhereShown(BlurToolConfigLayout.getLayoutBinding(erase).textSizeNumber)
        assertFalse(erase.sizeVerticalSlider.isShown)

        // Shape: its panel's slider, and undo above it.
        host.placeShape(editor, R.id.shape_circle)
        val shapeSlider = editor.binding.subfragmentShapeToolConfig.findViewById<SeekBar>(R.id.seek_bar)
        // A tap at 90% of the horizontal slider's width must set progress above 80.
        host.tapWhereShown(shapeSlider, fx = 0.9f)
        assertTrue(shapeSlider.progress > 80)
        host.tapWhereShown(editor.binding.buttonUndoFragmentEdit)
        assertEquals(0, editor.drawingImageView.drawingOriginator.getPaths().size)

        // Style, motion: the angle dial above the style panel.
        host.pickStyle(editor, 1)
        val dial = editor.binding.angleZoomView as AngleControlView
        // A tap near the dial's top must read as 90 degrees, the same as a direct touch on the
        // dial.
        host.tapWhereShown(dial, fy = 0.02f)
        assertEquals(90, dial.angle)
    }

    @Test
    fun theToolBarAndTheShapePopupShowEveryLabelWhole() {
        val editor = host.openEditor()
        // Each tool label must fit on a single line at this screen size.
        editor.binding.toolsViewFragmentEdit.children.forEach { assertEquals(1, (it as TextView).lineCount) }

        host.tool(editor, R.id.shape)
        // Robolectric's shadow application records the last popup window shown, which here is the
        // shape popup.
        val popup = shadowOf(host.app).latestPopupWindow
        val shapes = popup.contentView as android.view.ViewGroup
        // The popup is laid out after it shows, so the test waits for a non-zero width before
        // measuring.
        waitUntil { shapes.width > 0 }
        assertEquals(6, shapes.childCount)
        shapes.children.forEach {
            val button = it as TextView
            assertEquals(View.VISIBLE, button.visibility)
            // Each of the six buttons must lie inside the popup. Its text on one line must fit its
            // width less the left and right padding.
            assertTrue(button.right <= shapes.width && button.bottom <= shapes.height)
            assertEquals(1, button.lineCount)
            assertTrue(button.paint.measureText(button.text.toString()) <= button.width - button.totalPaddingLeft - button.totalPaddingRight)
        }
        // The sixth child is the stamp. Tapping it through the window closes the popup and marks
        // the editor's stamp button.
        host.tapWhereShown(shapes.getChildAt(5))
        assertFalse(popup.isShowing)
        assertTrue(editor.binding.shapeStampFragmentEdit.isSelected)
    }
}
