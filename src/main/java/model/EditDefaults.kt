package model

import android.graphics.Bitmap

/**
 * One style of the editor's style list (its name, its thumbnail, whether it is the picked one),
 * and the styles' default strengths: the ones a style slider at 50 gives (intensity 0.5).
 */
data class EditDefaults(@JvmField val id: String, @JvmField val thumbnail: Bitmap?) {
    @JvmField
    var selected: Boolean = false

    companion object {
        const val DEFAULT_INTENSITY = 0.5f

        /** The Gaussian blur's first pass: 1 + 0.5 · 17. */
        const val gaussianBlurSize = 9.5f

        /** The motion blur's length: 0.5 · 2³. */
        const val motionBlurSize = 4f

        /** The zoom blur's size: 1 + 0.5 · 6.6. */
        const val zoomScale = 4.3f

        /** The pixelation's pixel size: 10 + 0.5 · 45. */
        const val pixelSize = 32.5f

        /** The Gaussian blur behind the iris sheet's previews. */
        const val defaultIrisValue = 3f
    }
}
