/*
 * Tests which GPUImage filters FilterGenerator builds for each style and how an angle or a centre
 * changes them. The texel size is 1/400 wide by 1/200 high.
 */
package com.caltabex.blurphoto.gpuimage

import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shader.MotionBlurFilter

@RunWith(RobolectricTestRunner::class)
class FilterGeneratorTest {
    private val generator = FilterGenerator().apply { setTexelSize(1f / 400, 1f / 200) }

    @Test
    fun theDefaultStyleIsTheGaussianBlur() {
        val filters = generator.buildFilters()
        assertEquals(2, filters.size)
        assertTrue(filters.all { it is GPUImageGaussianBlurFilter })
        // currentFilters returns the same list instance that buildFilters produced.
        assertSame(filters, generator.currentFilters())
    }

    @Test
    fun anAngleTurnsTheMotionBlurAlongIt() {
        generator.setAngle(90f)
        val first = generator.currentFilters().first() as MotionBlurFilter
        // At 90 degrees the offset is purely vertical: 4 texels of 1/200. After switching to
        // "motion" and setting 0 degrees it is horizontal: 8 texels of 1/400.
        assertEquals(0f, first.offsetX, 1e-6f)
        assertEquals(4f / 200, first.offsetY, 1e-6f)

        generator.applyStyle("motion", 1f)
        generator.setAngle(0f)
        assertEquals(8f / 400, (generator.currentFilters().first() as MotionBlurFilter).offsetX, 1e-6f)
    }

    @Test
    fun aCentreMovesTheZoomBlurAndKeepsItsSize() {
        generator.applyStyle("zoom", 1f)
        generator.setCenter(PointF(0.2f, 0.7f))
        val filters = generator.currentFilters()
        assertEquals(3, filters.size)
        assertTrue(filters.all { it is GPUImageZoomBlurFilter })
        assertEquals(PointF(0.2f, 0.7f), generator.zoomCenter)
        // Moving the centre of the zoom style's three filters keeps zoomScale at 7.6.
        assertEquals(7.6f, generator.zoomScale, 1e-4f)
    }
}
