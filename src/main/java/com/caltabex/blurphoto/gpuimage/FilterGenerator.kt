/*
 * Builds and tunes GPUImage filter chains for five effect styles, turning a slider intensity into
 * each style's strength. applyStyle records the style, then either retunes the existing Gaussian
 * and motion filters in place or replaces the zoom, Kuwahara and pixel filter objects;
 * currentFilters hands back the list for the recorded style. The motion passes share offset, angle
 * and texel scale, and each change is pushed to the shader with updateUniforms. The zoom passes
 * share the zoomCenter PointF and are rebuilt when the centre or scale changes, so callers must
 * fetch the filters again after such a change.
 */
package com.caltabex.blurphoto.gpuimage

import android.graphics.PointF
import android.util.Log
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter
import model.EditDefaults
import shader.MotionBlurFilter
import kotlin.math.pow
import kotlin.math.roundToInt

/** One set of GPU filters per style (blur, motion, zoom, kuwahara, pixel), set from a slider intensity. */
class FilterGenerator {
    /** The style whose filters currentFilters gives: the last one set, centred or angled. */
    private var currentStyle = "blur"
        /**
         * Two chained passes: the first carries the strength and the second smooths at half of it.
         * The list is built once and then changed in place.
         */
        val gaussianBlurFilter by lazy {
            listOf(
                GPUImageGaussianBlurFilter(EditDefaults.gaussianBlurSize),
                GPUImageGaussianBlurFilter(1.0f)
            )
        }

    /**
     * Sets both the number of motion passes and the first pass's distance factor, 2^3 = 8.
     */
    val motionStepCount = 3

    val motionBlurFilters = ArrayList<MotionBlurFilter>(motionStepCount).apply {
        for (i in 0 until motionStepCount) {
            add(
                if (i == 0) MotionBlurFilter(EditDefaults.motionBlurSize) else MotionBlurFilter(
                    1.0f
                )
            )
        }
    }

    var zoomScale: Float = EditDefaults.zoomScale
    var zoomCenter = PointF(0.5f, 0.5f)

    /**
     * Three chained zoom passes, of which only the first carries the scale; the others run at 1.
     */
    var zoomFilter: GPUImageFilterGroup =
        GPUImageFilterGroup(
            listOf(
                GPUImageZoomBlurFilter(zoomCenter, zoomScale),
                GPUImageZoomBlurFilter(zoomCenter, 1f),
                GPUImageZoomBlurFilter(zoomCenter, 1f)
            )
        )

    var kuwaharaFilter: GPUImageKuwaharaFilter = GPUImageKuwaharaFilter(3)

    var pixelFilter: GPUImagePixelationFilter = GPUImagePixelationFilter().apply {
        setPixel(EditDefaults.pixelSize)
    }


    /**
     * Kept so updateMotionBlurFilters can apply the offset again after a reset.
     */
    var offsetX = 0f
    var offsetY = 0f
    fun applyStyle(style: String, intensity: Float) {
        currentStyle = style
        when (style) {
            "blur" -> {
                // Intensity 0.5 gives 9.5 for the first pass and 4.75 for the second; intensity 0
                // gives 1 and max(0.5, 1) = 1.
                val value = 1f + intensity * 17f
                gaussianBlurFilter.forEachIndexed { index, filter ->
                    if (index == 0) {
                        filter.setBlurSize(value)
                    } else {
                        filter.setBlurSize(maxOf(value / 2, 1.0f))
                    }
                }
            }

            "motion" -> {
                // Intensity 0.5 gives the first pass 8 × 0.5 = 4, and every other pass 1.
                motionBlurFilters.forEachIndexed { index, filter ->
                    filter.distance = if (index == 0) (2.0.pow(motionStepCount.toDouble()) * intensity).toFloat() else 1.0f
                    filter.updateUniforms()
                }
            }

            "zoom" -> {
                // Intensity 1 gives 7.6. The scale is set when the filter is built, so a new group
                // is made, and any reference to the old group keeps the old scale.
                zoomScale = 1f + intensity * 6.6f
                zoomFilter =
                    GPUImageFilterGroup(
                        listOf(
                            GPUImageZoomBlurFilter(zoomCenter, zoomScale),
                            GPUImageZoomBlurFilter(zoomCenter, 1f),
                            GPUImageZoomBlurFilter(zoomCenter, 1f)
                        )
                    )
            }

            "kuwahara" -> {
                // Intensity 0.5 gives 4.5, which rounds to 5. Anything below about 0.056 gives
                // radius 0.
                val radius = (intensity * 9).roundToInt()
                kuwaharaFilter = GPUImageKuwaharaFilter(radius)
            }
            "pixel" -> {
                // Ranges from 10 at intensity 0 to 55 at intensity 1.
                val pixelSize = 10f + intensity * 45f
                pixelFilter = GPUImagePixelationFilter().apply {
                    setPixel(pixelSize)
                }
            }
        }
    }

    /**
     * Goes back to the default sizes, dropping any blur strength set by applyStyle.
     */
    fun prepareGaussianBlurFilters(): List<GPUImageFilter> {
            gaussianBlurFilter[0].setBlurSize(EditDefaults.gaussianBlurSize)
            gaussianBlurFilter[1].setBlurSize(1.0f)
            return gaussianBlurFilter
        }

    fun updateMotionBlurFilters(): ArrayList<MotionBlurFilter> {
            // The first filter goes back to its default size, the stored offsets are reapplied,
            // and the angle is zeroed on every filter.
            motionBlurFilters[0].distance = EditDefaults.motionBlurSize
            motionBlurFilters[0].updateUniforms()

            motionBlurFilters.forEachIndexed { index, filter ->
                filter.offsetX = offsetX
                filter.offsetY = offsetY

                    filter.updateUniforms()

                // Zeroing the angle here drops any angle set through setAngle or setMotionFactor.
                filter.angle = 0f

                    filter.updateUniforms()

                Log.d(
                    "MOTION TEST",
                    "motionBlurFilter: ${filter.distance}, ${filter.angle}, ${filter.offsetX}, ${filter.offsetY}"
                )
            }
            return motionBlurFilters
        }

    /**
     * The values are stored as well as applied, so a later updateMotionBlurFilters uses them
     * again.
     */
    fun sendOffset(x: Float, y: Float) {
        Log.d("FilterGenerator", "sendOffset: $x, $y")
        offsetX = x
        offsetY = y
        motionBlurFilters.forEach {
            it.offsetX = x
            it.offsetY = y
            it.updateUniforms()
        }
    }

    fun setMotionFactor(factor: Float) {
        motionBlurFilters.forEach {
            it.angle = factor
            it.updateUniforms()
        }
    }

    fun setZoomCenter(x: Float, y: Float) {
        // The shared PointF is changed in place, then the group is rebuilt so the new filters are
        // made with this centre and the current scale.
        zoomCenter.set(x, y)
        zoomFilter = GPUImageFilterGroup(
            listOf(
                GPUImageZoomBlurFilter(zoomCenter, zoomScale),
                GPUImageZoomBlurFilter(zoomCenter, 1f),
                GPUImageZoomBlurFilter(zoomCenter, 1f)
            )
        )
    }

    /**
     * Pushes the current distance, angle, offset and scale to the shader before the filters are
     * returned for rendering.
     */
    fun refreshMotionBlurFilters(): ArrayList<MotionBlurFilter> {
        motionBlurFilters.forEach { it.updateUniforms() }
        return motionBlurFilters
    }

    /** One texel of the picture in texture units; the motion blur measures its length in texels. */
    fun setTexelSize(width: Float, height: Float) {
        motionBlurFilters.forEach {
            it.scaleX = width
            it.scaleY = height
            it.updateUniforms()
        }
    }

    /** The default style's filters: the Gaussian blur at its default size. */
    fun buildFilters(): List<GPUImageFilter> = prepareGaussianBlurFilters()

    /** The filters of the current style. */
    fun currentFilters(): List<GPUImageFilter> = when (currentStyle) {
        "motion" -> refreshMotionBlurFilters()
        "zoom" -> zoomFilter.filters
        "kuwahara" -> listOf(kuwaharaFilter)
        "pixel" -> listOf(pixelFilter)
        else -> gaussianBlurFilter
    }

    /** Moves the zoom blur's centre (in texture units); the zoom style becomes the current one. */
    fun setCenter(center: PointF) {
        // Moving the centre also switches currentFilters to the zoom chain.
        currentStyle = "zoom"
        setZoomCenter(center.x, center.y)
    }

    /** Turns the motion blur to [angle] degrees; the motion style becomes the current one. */
    fun setAngle(angle: Float) {
        currentStyle = "motion"
        setMotionFactor(angle)
    }

}
