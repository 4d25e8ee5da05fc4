/*
 * Drives EditFragment through EditorTestHost, which opens the editor on a 64 by 48 photo with a
 * blue centre, performs drags and pinches, and exposes the nav controller. The tests cover EXIF
 * rotation on load, closing on unreadable input, tool panels and titles, painting, erasing, undo
 * and redo across recreation, inverse, and handing the composed image to SaveFragment.
 */
package com.caltabex.blurphoto.ui.edit

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.core.os.bundleOf
import androidx.exifinterface.media.ExifInterface
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.data.Image
import com.caltabex.blurphoto.ui.save.SaveFragment
import com.caltabex.blurphoto.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditFragmentTest {
    private val host = EditorTestHost()

    /**
     * Lets a test write editor.tool(id) while the host performs the tool switch.
     */
    private fun EditFragment.tool(id: Int) = this@EditFragmentTest.host.tool(this, id)

    /**
     * Maps a point in the 64 by 48 photo onto maskBitmap, whatever the mask's size; for example,
     * (32, 24) on a 640 by 480 mask reads pixel (320, 240).
     */
    private fun EditFragment.maskAlpha(x: Int, y: Int): Int {
        val mask = drawingImageView.maskBitmap!!
        return Color.alpha(mask.getPixel(x * mask.width / 64, y * mask.height / 48))
    }

    @Test
    fun openingAPhotoShowsItInTheDrawingView() {
        val editor = host.openEditor()
        assertEquals(R.id.editFragment, host.navController.currentDestination!!.id)
        assertEquals(64, editor.originalBitmap!!.width)
        val shown = host.photoOf(editor)
        // The shown photo may be scaled, but it must keep the 64:48 ratio within 0.02.
        assertEquals(64f / 48, shown.width.toFloat() / shown.height, 0.02f)
        assertEquals(Color.BLUE, shown.getPixel(shown.width / 2, shown.height / 2))
    }

    @Test
    fun aPhotoTurnedByItsExifIsShownUpright() {
        val jpeg = File(host.app.cacheDir, "turned.jpg")
        jpeg.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // A 64 by 48 JPEG tagged ROTATE_90 must come out 48 by 64.
        ExifInterface(jpeg).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        host.openHome()
        host.navController.navigate(R.id.action_homeFragment_to_editFragment, bundleOf("IMAGE" to Image(1L, android.net.Uri.fromFile(jpeg), jpeg.absolutePath, "Camera", 1L)))
        // runCatching keeps the wait going while the current fragment is not yet an EditFragment
        // and the cast throws.
        waitUntil { runCatching { (host.current() as EditFragment).originalBitmap != null }.getOrDefault(false) }
        val turned = (host.current() as EditFragment).originalBitmap!!
        assertEquals(48, turned.width)
        assertEquals(64, turned.height)
    }

    @Test
    fun aPhotoThatIsNoLongerAFileOrCannotBeDecodedClosesTheEditor() {
        host.openHome()
        // A path that does not exist, and a three-byte file that is no image, must each send
        // navigation back to home.
        host.navController.navigate(R.id.action_homeFragment_to_editFragment, bundleOf("IMAGE" to Image(2L, android.net.Uri.parse("file:///nowhere/gone.png"), "/nowhere/gone.png", "Camera", 1L)))
        waitUntil { host.navController.currentDestination!!.id == R.id.homeFragment }

        val corrupt = File(host.app.cacheDir, "corrupt.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        host.navController.navigate(R.id.action_homeFragment_to_editFragment, bundleOf("IMAGE" to Image(3L, android.net.Uri.fromFile(corrupt), corrupt.absolutePath, "Camera", 1L)))
        waitUntil { host.navController.currentDestination!!.id == R.id.homeFragment }
    }

    @Test
    fun eachToolShowsItsPanelAndTitle() {
        val editor = host.openEditor()
        with(editor.binding) {
            editor.tool(R.id.tool_blur)
            assertEquals("BLUR", textToolTitle.text)
            assertEquals(View.VISIBLE, subFragmentBlurToolConfig.visibility)
            editor.tool(R.id.tool_erase)
            assertEquals("ERASE", textToolTitle.text)
            assertEquals(View.GONE, subFragmentBlurToolConfig.visibility)
            assertEquals(View.VISIBLE, subFragmentUnblurToolConfig.visibility)
            editor.tool(R.id.tool_style)
            // The style tool uses the style name, here "blur", as its title and hides undo and
            // redo. Zoom shows them again and leaves the background button invisible, though it
            // still takes up space.
            assertEquals("blur", textToolTitle.text)
            assertEquals(View.VISIBLE, subfragmentStyleToolConfig.visibility)
            assertEquals(View.GONE, containerUndoRedo.visibility)
            editor.tool(R.id.tool_zoom)
            assertEquals("ZOOM", textToolTitle.text)
            assertEquals(View.INVISIBLE, buttonBlurBackground.visibility)
            assertEquals(View.VISIBLE, containerUndoRedo.visibility)
        }
    }

    @Test
    fun aBlurDragPaintsTheMaskAndAPinchKeepsTheStroke() {
        val editor = host.openEditor()
        editor.tool(R.id.tool_blur)
        // A drag along y = 24 from x = 10 to 54 covers the centre point (32, 24).
        host.drag(editor, 10f, 24f, 54f, 24f)
        assertTrue(editor.maskAlpha(32, 24) > 0)
        assertEquals(1, editor.drawingImageView.drawingOriginator.getPaths().size)
        assertTrue(editor.binding.buttonUndoFragmentEdit.isEnabled)

        val frame = editor.binding.frameImages
        // A pinch changes only the frame's matrix; the history still holds one stroke.
        host.pinchOpen(editor)
        assertFalse(frame.mMatrix.isIdentity)
        assertEquals(1, editor.drawingImageView.drawingOriginator.getPaths().size)
    }

    @Test
    fun theBlurSlidersSetTheBrushAndShowItsPreviewWhileTouched() {
        val editor = host.openEditor()
        editor.tool(R.id.tool_blur)
        val config = editor.binding.subFragmentBlurToolConfig
        // Calls the blur panel's callbacks as its slider would: size 120 becomes strokeSize, and
        // touching the slider shows the brush preview until it is released.
        config.onSliderChange!!(120f, config.sizeVerticalSlider)
        assertEquals(120f, editor.drawingImageView.strokeSize, 0f)
        config.userTouched!!(true, config.sizeVerticalSlider)
        assertTrue(editor.drawingImageView.previewBrush)
        config.userTouched!!(false, config.sizeVerticalSlider)
        assertFalse(editor.drawingImageView.previewBrush)
    }

    @Test
    fun anEraseDragTakesTheBlurAway() {
        val editor = host.openEditor()
        editor.tool(R.id.tool_blur)
        host.drag(editor, 10f, 24f, 54f, 24f)
        val blurred = editor.maskAlpha(32, 24)
        editor.tool(R.id.tool_erase)
        host.drag(editor, 10f, 24f, 54f, 24f)
        // Erasing over the same line lowers the alpha and adds a second history entry.
        assertTrue(editor.maskAlpha(32, 24) < blurred)
        assertEquals(2, editor.drawingImageView.drawingOriginator.getPaths().size)
    }

    @Test
    fun undoAndRedoFollowTheHistoryAndOutliveTheView() {
        val editor = host.openEditor()
        editor.tool(R.id.tool_blur)
        host.drag(editor, 10f, 24f, 54f, 24f)
        editor.binding.buttonUndoFragmentEdit.performClick()
        assertEquals(0, editor.maskAlpha(32, 24))
        // After undoing the only stroke, undo is disabled and redo is enabled.
        assertFalse(editor.binding.buttonUndoFragmentEdit.isEnabled)
        assertTrue(editor.binding.buttonRedoFragmentEdit.isEnabled)
        editor.binding.buttonRedoFragmentEdit.performClick()
        assertTrue(editor.maskAlpha(32, 24) > 0)

        // Recreating the activity rebuilds the fragment's view, but the history must survive, so
        // undo stays enabled with one path.
        host.controller.recreate()
        // Waits for the new EditFragment's view and mask before reading them.
        waitUntil { (host.current() as? EditFragment)?.let { it.view != null && it.drawingImageView.maskBitmap != null } == true }
        val again = host.current() as EditFragment
        assertTrue(again.binding.buttonUndoFragmentEdit.isEnabled)
        assertEquals(1, again.drawingImageView.drawingOriginator.getPaths().size)
    }

    @Test
    fun inverseInvertsTheMask() {
        val editor = host.openEditor()
        assertEquals(0, editor.maskAlpha(32, 24))
        editor.binding.buttonInverse.performClick()
        // Inverse on an empty mask makes the centre fully opaque.
        assertEquals(255, editor.maskAlpha(32, 24))
    }

    @Test
    fun closeGoesBackHome() {
        val editor = host.openEditor()
        editor.binding.buttonClose.performClick()
        waitUntil { host.navController.currentDestination!!.id == R.id.homeFragment }
    }

    @Test
    fun nextHandsTheComposedImageToTheSaveScreenWhichShowsIt() {
        val editor = host.openEditor()
        // The width is read before Next so it can be compared with the image SaveFragment loads as
        // filterResult.
        val width = editor.drawingImageView.composeImage()!!.width
        editor.binding.buttonNext.performClick()
        waitUntil { (host.current() as? SaveFragment)?.filterResult != null }
        // Next passes a file path in SaveFragment's EDITED_IMAGE argument, and that file must
        // exist.
        val path = host.navController.currentBackStackEntry!!.arguments!!.getString(SaveFragment.EDITED_IMAGE)!!
        assertTrue(File(path).isFile)
        assertEquals(width, (host.current() as SaveFragment).filterResult!!.width)
    }
}
