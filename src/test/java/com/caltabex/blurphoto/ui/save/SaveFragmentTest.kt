/*
 * Tests the save screen on an edited image made by openSave: a 120 × 80 PNG in the cache, red in
 * columns 0–59 and blue in 60–119. The PNG is passed to the save screen by path. Native graphics
 * mode makes pixel reads, PNG coding and the saved file real. The tests cover cropping kept across
 * tools, dragging the crop, filters and intensity, pinch zoom and reset, and saving to
 * Pictures/BlurPhoto with a media scan and a return home. They also cover the failed-scan message
 * and sharing through the FileProvider.
 */
package com.caltabex.blurphoto.ui.save

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.TestMediaStore
import com.caltabex.blurphoto.data.Image
import com.caltabex.blurphoto.ui.home.HomeFragment
import app.adapter.ImagePagingAdapter
import com.caltabex.blurphoto.data.ToolSaveScreen
import com.caltabex.blurphoto.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The first-run flag is written before MainActivity is built, so launch starts on home.
     */
    private val activity by lazy {
        app.getSharedPreferences("FirstTimeSetting", 0).edit().putBoolean("FirstTimeOpenApp", false).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
    private val host by lazy { activity.supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment }

    /** The edited image as the editor hands it on: a file, 120 x 80, red on the left and blue on the right. */
    private fun openSave(): SaveFragment {
        val image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            for (x in 60 until 120) for (y in 0 until 80) setPixel(x, y, Color.BLUE)
        }
        val file = File(app.cacheDir, "edited.png").apply { outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Navigates only after home is current, so the save destination is pushed on a settled
        // graph.
        waitUntil { host.navController.currentDestination?.id == R.id.homeFragment }
        host.navController.navigate(R.id.saveFragment, bundleOf(SaveFragment.EDITED_IMAGE to file.absolutePath))
        var save: SaveFragment? = null
        waitUntil {
            save = host.childFragmentManager.primaryNavigationFragment as? SaveFragment
            save?.binding != null
        }
        return save!!
    }

    private fun SaveFragment.menu(id: Int) {
        binding!!.saveButton.performClick()
        // Runs the popup item by id, as a tap on it would.
        savePopup!!.menu.performIdentifierAction(id, 0)
        waitUntil { true }
    }

    /** Picks a filter once its thumbnail shows. */
    private fun SaveFragment.pickFilter(index: Int) {
        val filters = binding!!.filterToolsView.binding.filterListView
        // Waits until the row at index exists and its thumbnail has a drawable before tapping it.
        waitUntil { filters.childCount > index && ((filters.getChildAt(index) as ViewGroup).getChildAt(0) as android.widget.ImageView).drawable != null }
        filters.getChildAt(index).performClick()
    }

    /**
     * listFiles returns null if the folder is missing, and orEmpty turns that into an empty list.
     */
    private fun savedFiles() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BlurPhoto").listFiles().orEmpty().toList()

    @Test
    fun showsTheEditedImage() {
        val save = openSave()
        val shown = save.filterResult!!
        assertEquals(120, shown.width)
        // x = 100 is in the blue half, which starts at column 60.
        assertEquals(Color.BLUE, shown.getPixel(100, 40))
        assertEquals(ToolSaveScreen.ZOOM, save.currentTool.value)
        // The screen opens on the ZOOM tool, with the tool flipper hidden.
        assertEquals(View.GONE, save.binding!!.toolFlipper.visibility)
    }

    @Test
    fun aSquareCropIsKeptAcrossToolsAndSaved() {
        val save = openSave()
        save.binding!!.buttonCrop.performClick()
        assertEquals(save.binding!!.cropToolsView, save.binding!!.toolFlipper.currentView)
        val ratios = save.binding!!.cropToolsView.binding.cropListView
        waitUntil { ratios.childCount > 1 }
        // The second ratio entry is the square one.
        ratios.getChildAt(1).performClick()
        assertEquals("Square", save.binding!!.cropToolsView.currentStyle.name)
        var crop = save.getCropImageView().cropRect
        assertEquals(crop.width(), crop.height())

        save.binding!!.buttonFilter.performClick()
        crop = save.cropRect
        // Switching to filters applies the crop. A square over the full 80-pixel height gives 80 ×
        // 80.
        assertEquals(80, crop.width())
        assertEquals(80, save.editedBitmap!!.width)

        save.menu(R.id.menu_save_gallery)
        // single() fails unless exactly one file was saved.
        val saved = BitmapFactory.decodeFile(savedFiles().single().path)
        assertEquals(80, saved.width)
        assertEquals(80, saved.height)
    }

    @Test
    fun draggingTheCropRectangleMovesIt() {
        val save = openSave()
        save.binding!!.buttonCrop.performClick()
        save.binding!!.cropToolsView.binding.cropListView.let { list -> waitUntil { list.childCount > 1 }; list.getChildAt(1).performClick() }
        val view = save.getCropImageView()
        val overlay = view.getChildAt(1)
        val before = view.cropRect
        // Screen pixels per image pixel, taking the image as filling the view's width of 120 image
        // pixels.
        val scale = view.width / 120f
        val start = SystemClock.uptimeMillis()
        // Every event reuses the same down and event time and runs along the view's vertical
        // middle.
        fun touch(action: Int, x: Float) = overlay.dispatchTouchEvent(MotionEvent.obtain(start, start, action, x, view.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, view.width / 2f)
        touch(MotionEvent.ACTION_MOVE, view.width / 2f + 10 * scale)
        touch(MotionEvent.ACTION_UP, view.width / 2f + 10 * scale)
        // A drag of 10 × scale screen pixels moves the crop's left edge by 10 image pixels.
        assertEquals(before.left + 10, view.cropRect.left)
    }

    @Test
    fun aFilterAndItsIntensityAreKept() {
        val save = openSave()
        save.binding!!.buttonFilter.performClick()
        assertEquals(save.binding!!.filterToolsView, save.binding!!.toolFlipper.currentView)
        save.pickFilter(1)
        // The second filter's configuration string.
        assertEquals("@adjust saturation 0", save.filterConfig)

        save.binding!!.filterToolsView.binding.slideToolSubFragmentTool.let {
            // Progress 40 becomes an intensity of 40 / 100 = 0.4.
            com.caltabex.blurphoto.customview.toolview.SlideToolConfigView.bindingOf(it).seekBar.progress = 40
        }
        assertEquals(0.4f, save.filterIntensity)
    }

    @Test
    fun pinchZoomsAndResetStartsOver() {
        val save = openSave()
        save.binding!!.buttonFilter.performClick()
        save.pickFilter(1)
        val view = save.getCropImageView()
        val start = SystemClock.uptimeMillis()
        val props = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
        // Two pointers, ids 0 and 1, placed symmetrically about x = 100, so they are 2 × spread
        // apart.
        fun pinch(action: Int, spread: Float) = view.onTouchEvent(MotionEvent.obtain(start, start, action, 2, props,
            arrayOf(MotionEvent.PointerCoords().apply { x = 100f - spread; y = 100f }, MotionEvent.PointerCoords().apply { x = 100f + spread; y = 100f }),
            0, 0, 1f, 1f, 0, 0, 0, 0))
        // The second finger goes down, encoded as pointer index 1 in the action bits. The gap is 2
        // × 20 = 40.
        pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20f)
        // The gap widens to 80, and 80 / 40 = 2, which is the matrix's x scale at index 0.
        pinch(MotionEvent.ACTION_MOVE, 40f)
        assertEquals(2f, FloatArray(9).also { view.dragMatrix.getValues(it) }[0], 0.01f)

        save.binding!!.buttonReset.performClick()
        // Reset clears the filter, sets intensity back to 1, empties the crop and returns to ZOOM.
        assertEquals("", save.filterConfig)
        assertEquals(1f, save.filterIntensity)
        assertTrue(save.cropRect.isEmpty)
        assertEquals(ToolSaveScreen.ZOOM, save.currentTool.value)
    }

    @Test
    fun savingScansTheFileAndTheSuccessPopupGoesHomeWhichShowsIt() {
        TestMediaStore.install()
        // The fake store and the permission let home list the saved image after returning.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val save = openSave()
        save.binding!!.buttonDone.performClick()
        save.savePopup!!.menu.performIdentifierAction(R.id.menu_save_gallery, 0)
        val file = savedFiles().single()
        // The saved file's path was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.absolutePath))

        // The device's media scanner adds the image to the MediaStore and answers with its content uri.
        MediaScanListener(save).onScanCompleted(file.absolutePath, TestMediaStore.addFile(app, file.absolutePath, "BlurPhoto", 1000L))
        var back: View? = null
        waitUntil {
            // Searches the root view of every window for the success popup's back-home button.
            back = android.view.WindowManagerGlobal.getInstance().windowViews.firstNotNullOfOrNull { it.findViewById<View>(R.id.button_back_home) }
            back != null
        }
        back!!.performClick()
        waitUntil { host.navController.currentDestination?.id == R.id.homeFragment }
        val home = host.childFragmentManager.primaryNavigationFragment as HomeFragment
        // Waits until home's loaded items include the saved file's path.
        waitUntil { (home.binding!!.recyclerImages.adapter as ImagePagingAdapter).snapshot().items.any { (it as Image).filePath == file.absolutePath } }
    }

    @Test
    fun aFailedScanSaysNotSaved() {
        val save = openSave()
        // A null URI reports a failed scan.
        MediaScanListener(save).onScanCompleted("/nowhere.jpg", null)
        waitUntil { findText(activity.window.decorView, "NOT SAVED, TRY AGAIN!") }
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text.
     */
    private fun findText(view: View, text: String): Boolean =
        (view is TextView && view.text.toString() == text) ||
            (view is ViewGroup && (0 until view.childCount).any { findText(view.getChildAt(it), text) })

    @Test
    fun shareSendsTheImageThroughTheFileProvider() {
        val save = openSave()
        save.menu(R.id.menu_share)
        val share = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_SEND, share.action)
        // The image is shared as JPEG.
        assertEquals("image/jpeg", share.type)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream URI comes from the app's FileProvider authority, with the image copied to
        // cache/images first.
        assertEquals("com.caltabex.blurphoto.provider", uri.authority)
        assertTrue(File(app.cacheDir, "images/shared_image.jpeg").isFile)
        // The intent grants read permission on the URI to the receiving app.
        assertFalse(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION == 0)
    }
}
