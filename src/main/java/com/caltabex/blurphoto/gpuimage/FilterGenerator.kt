package com.caltabex.blurphoto.gpuimage

import android.graphics.PointF
import android.util.Log
import blurfilter.GaussianBlurFilter
import blurfilter.MotionBlurFilter
import gpufilter.BaseFilter
import gpufilter.FilterGroup
import gpufilter.KuwaharaFilter
import gpufilter.PixelationFilter
import gpufilter.ZoomBlurFilter
import model.FilterDefaults
import kotlin.math.pow
import kotlin.math.roundToInt

class FilterGenerator {
        val gaussianBlurFilter by lazy {
            listOf(
                GaussianBlurFilter(FilterDefaults.gaussianBlurSize),
                GaussianBlurFilter(1.0f)
            )
        }

    val motionStepCount = 3

    val motionBlurFilters = ArrayList<MotionBlurFilter>(motionStepCount).apply {
        for (i in 0 until motionStepCount) {
            add(
                if (i == 0) MotionBlurFilter(FilterDefaults.motionBlurSize) else MotionBlurFilter(
                    1.0f
                )
            )
        }
    }

    var zoomScale: Float = FilterDefaults.zoomScale
    var zoomCenter = PointF(0.5f, 0.5f)

    var zoomFilter: FilterGroup =
        FilterGroup(
            listOf(
                ZoomBlurFilter(zoomCenter, zoomScale),
                ZoomBlurFilter(zoomCenter, 1f),
                ZoomBlurFilter(zoomCenter, 1f)
            )
        )

    var kuwaharaFilter: KuwaharaFilter = KuwaharaFilter(3)

    var pixelFilter: PixelationFilter = PixelationFilter().apply {
        pixelSize = FilterDefaults.pixelSize
        setFloat(pixelLocation, FilterDefaults.pixelSize)
    }


    var offsetX = 0f
    var offsetY = 0f
    fun applyStyle(style: String, intensity: Float) {
        when (style) {
            "blur" -> {
                // Intensity maps linearly to a first-pass size from 1 to 18, so 0.5 gives 9.5.
                val value = 1f + intensity * 17f
                gaussianBlurFilter.forEachIndexed { index, filter ->
                    if (index == 0) {
                        filter.setBlurSize(value)
                    } else {
                        // The second pass uses half the first size but never less than 1. At
                        // intensity 1 that is 18 / 2 = 9.
                        filter.setBlurSize(maxOf(value / 2, 1.0f))
                    }
                }
            }

            "motion" -> {
                motionBlurFilters.forEachIndexed { index, filter ->
                    filter.blurSize = if (index == 0) (2.0.pow(motionStepCount.toDouble()) * intensity).toFloat() else 1.0f
                    filter.updateUniforms()
                }
            }

            "zoom" -> {
                // Scale runs from 1 to 7.6 (intensity 0.5 gives 4.3). Callers holding the old
                // zoomFilter still see the old scale, because a new group replaces it.
                zoomScale = 1f + intensity * 6.6f
                zoomFilter =
                    FilterGroup(
                        listOf(
                            ZoomBlurFilter(zoomCenter, zoomScale),
                            ZoomBlurFilter(zoomCenter, 1f),
                            ZoomBlurFilter(zoomCenter, 1f)
                        )
                    )
            }

            "kuwahara" -> {
                // Radius rounds to a whole number from 0 to 9, so intensity 0.3 gives 2.7, which
                // rounds to 3.
                val radius = (intensity * 9).roundToInt()
                kuwaharaFilter = KuwaharaFilter(radius)
            }
            "pixel" -> {
                // Pixel size runs from 10 to 55, so intensity 0.2 gives 19.
                val pixelSize = 10f + intensity * 45f
                pixelFilter = PixelationFilter().apply {
                    this.pixelSize = pixelSize
                    // Both the property and setFloat get the size, as in the initializer; keep the
                    // two in step.
                    setFloat(pixelLocation, pixelSize)
                }
            }
        }
    }

    fun prepareGaussianBlurFilters(): List<BaseFilter> {
            // This resets the sizes that applyStyle set and returns the same list instances.
            gaussianBlurFilter[0].blurSize = FilterDefaults.gaussianBlurSize
            gaussianBlurFilter[1].blurSize = 1.0f
            return gaussianBlurFilter
        }

    fun updateMotionBlurFilters(): ArrayList<MotionBlurFilter> {
            // The first filter goes back to its default size, the stored offsets are reapplied,
            // and motionFactor is zeroed on every filter.
            motionBlurFilters[0].blurSize = FilterDefaults.motionBlurSize
            motionBlurFilters[0].updateUniforms()

            motionBlurFilters.forEachIndexed { index, filter ->
                filter.offsetX = offsetX
                filter.offsetY = offsetY

                    filter.updateUniforms()

                filter.motionFactor = 0f

                    filter.updateUniforms()

                Log.d(
                    "MOTION TEST",
                    "motionBlurFilter: ${filter.blurSize}, ${filter.motionFactor}, ${filter.offsetX}, ${filter.offsetY}"
                )
            }
            return motionBlurFilters
        }

    fun sendOffset(x: Float, y: Float) {
        Log.d("FilterGenerator", "sendOffset: $x, $y")
        // The offsets are kept so updateMotionBlurFilters can apply them again later.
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
            it.motionFactor = factor
            it.updateUniforms()
        }
    }

    fun setZoomCenter(x: Float, y: Float) {
        zoomCenter.set(x, y)
        // The group is rebuilt with the current zoomScale, so a scale set through applyStyle is
        // kept.
        zoomFilter = FilterGroup(
            listOf(
                ZoomBlurFilter(zoomCenter, zoomScale),
                ZoomBlurFilter(zoomCenter, 1f),
                ZoomBlurFilter(zoomCenter, 1f)
            )
        )
    }

    fun refreshMotionBlurFilters(): ArrayList<MotionBlurFilter> {
        motionBlurFilters.forEach { it.updateUniforms() }
        return motionBlurFilters
    }

}
