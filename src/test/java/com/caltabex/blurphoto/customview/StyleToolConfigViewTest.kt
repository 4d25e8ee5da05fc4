/*
 * Tests StyleToolConfigView, whose child 0 is a slider and child 1 is a RecyclerView of style
 * thumbnails built from five solid bitmaps. Picking a row must report that row's style name and
 * hand on the bitmap at the same index, whether or not Glide has loaded its thumbnail yet.
 */
package com.caltabex.blurphoto.customview

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.customview.toolview.SlideToolConfigView
import com.caltabex.blurphoto.waitUntil
import com.bumptech.glide.Glide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StyleToolConfigViewTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val panel = StyleToolConfigView(activity, null).also { panel ->
        activity.setContentView(FrameLayout(activity).also { it.addView(panel) })
    }
    private val thumbnails = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA).map { color ->
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    }

    /**
     * Each row is expected to be a FrameLayout whose first child is the thumbnail ImageView; a
     * null drawable means the thumbnail has not loaded.
     */
    private fun thumbnail(list: RecyclerView, row: Int) = ((list.getChildAt(row) as FrameLayout).getChildAt(0) as android.widget.ImageView).drawable

    @Test
    fun pickingAStyleTellsItsNameAndHandsOnItsShader() {
        var style: String? = null
        var shader: Bitmap? = null
        var strength: Float? = null
        panel.setOnStyleChange { name, _ -> style = name }
        panel.setOnNewShader { bitmap, _ -> shader = bitmap }
        panel.setOnStyleIntensityChange { value, _ -> strength = value }
        panel.setBitmapAndInitStyleList(thumbnails)

        val list = panel.getChildAt(1) as RecyclerView
        // Rows bind and Glide loads asynchronously, so the test waits until row 2 exists and shows
        // its thumbnail.
        waitUntil { list.childCount > 2 && thumbnail(list, 2) != null }
        list.getChildAt(2).performClick()
        // Row 2 is the "zoom" style and hands on the very bitmap at index 2, not a copy.
        assertEquals("zoom", style)
        assertSame(thumbnails[2], shader)

        // A slider progress of 100 reports an intensity of 11.
        SlideToolConfigView.bindingOf(panel.getChildAt(0) as SlideToolConfigView).seekBar.progress = 100
        assertEquals(11f, strength)
    }

    @Test
    fun aStyleTappedWhileItsThumbnailStillLoadsIsPicked() {
        // Pausing Glide keeps every thumbnail empty, so the click happens before any load.
        Glide.with(activity).pauseRequests()
        var style: String? = null
        panel.setOnStyleChange { name, _ -> style = name }
        panel.setBitmapAndInitStyleList(thumbnails)

        val list = panel.getChildAt(1) as RecyclerView
        waitUntil { list.childCount > 2 }
        assertNull(thumbnail(list, 2))
        list.getChildAt(2).performClick()
        assertEquals("zoom", style)
    }
}
