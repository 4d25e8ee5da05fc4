/*
 * Averages 25 samples on a 5 x 5 grid around each pixel. The samples are spaced by texelSize times
 * strength. onOutputSizeChanged derives the texel from the output size, and runOnDraw writes the
 * uniform on the GL thread.
 */
package shader

import android.opengl.GLES20
import android.util.Log
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/** A 5 x 5 box blur whose taps lie [strength] texels apart. */
class BlurFilter(private val strength: Float) : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    val logTag = "BlurFilter"
    /** One texel of the image, in texture units (1 / width, 1 / height). */
    var texelSize = floatArrayOf(0f, 0f)
    private var texelSizeHandle = 0

    override fun onInit() {
        super.onInit()
        // The uniform's handle can only be looked up once the program is linked, which
        // super.onInit does.
        texelSizeHandle = GLES20.glGetUniformLocation(program, "texelSize")
    }

    override fun onInitialized() {
        super.onInitialized()
        // Until an output size arrives, texelSize is (0, 0). Every tap then reads the same texel,
        // so the image passes through unchanged.
        updateTexelSize()
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        setTexelSize(1f / width, 1f / height)
    }

    fun setTexelSize(width: Float, height: Float) {
        texelSize = floatArrayOf(width, height)
        runOnDraw {
            updateTexelSize()
            val s = "setTexelSize: " + texelSize.contentToString()
            Log.d(logTag, s)
        }
    }

    fun updateTexelSize() {
        // With strength 2 and a 500-pixel width, the x step is 0.004. The outermost taps then
        // reach 0.008, which is four pixels on each side.
        setFloatVec2(texelSizeHandle, floatArrayOf(texelSize[0] * strength, texelSize[1] * strength))
    }

    private companion object {
        const val FRAGMENT_SHADER = """
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform highp vec2 texelSize;
            void main() {
                lowp vec4 sum = vec4(0.0);
                for (int x = -2; x <= 2; x++) {
                    for (int y = -2; y <= 2; y++) {
                        sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize);
                    }
                }
                gl_FragColor = sum / 25.0;
            }
        """
    }
}
