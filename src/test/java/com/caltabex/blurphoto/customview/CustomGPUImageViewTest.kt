/*
 * Renders a solid green 32 by 16 bitmap through CustomGPUImageView with a one-filter blur group.
 * It checks that the style name is kept and that the filtered output keeps the width and the
 * colour.
 */
package com.caltabex.blurphoto.customview

import android.graphics.Bitmap
import android.graphics.Color
import com.caltabex.blurphoto.MainActivity
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import shader.BlurFilter

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomGPUImageViewTest {
    @Test
    fun thePreviewKeepsItsStyleAndRendersThePicture() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = CustomGPUImageView(activity, Robolectric.buildAttributeSet().build())
        val picture = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        view.setImage(picture)

        view.applyStyleFilter("motion", GPUImageFilterGroup(listOf(BlurFilter(1f))))
        assertEquals("motion", view.style)
        // Blurring a one-colour picture leaves that colour, so green at (3, 3) shows the picture
        // reached the output.
        val shown = view.gpuImage.bitmapWithFilterApplied
        assertEquals(32, shown.width)
        assertEquals(Color.GREEN, shown.getPixel(3, 3))
    }
}
