package v4

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

/** One step drawn on the blur mask: a brush stroke, a shape, an iris or tilt mask, or a whole mask image. */
data class DrawnPathData(
    @JvmField val path: Path,
    val bufferPath: Path,
    val isBlur: Boolean,
    val style: StrokeStyle,
    val isImage: Boolean = false,
    val isMask: Boolean = false,
    val isGradient: Boolean = false,
    val gradient: GradientStroke? = null,
    val isShape: Boolean = false,
    val image: Bitmap? = null,
)

/** The brush a stroke was drawn with; hardness and opacity are absent for masks. */
data class StrokeStyle(val strokeWidth: Float, val hardness: Int?, val opacity: Float?)

/**
 * A tilt-shift mask: paths[0] is the sharp band, paths[1] and paths[2] the ramps on each side,
 * faded along start..end and start2..end2.
 */
data class GradientStroke(
    val paths: List<Path>,
    val start: PointF,
    val end: PointF,
    val start2: PointF,
    val end2: PointF,
)
