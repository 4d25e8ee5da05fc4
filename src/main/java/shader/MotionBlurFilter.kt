/*
 * Pairs a GPUImage filter with a fragment shader that averages nine samples along one offset
 * vector. onInit looks up the two uniform locations once the program exists. onInitialized, and
 * any later call to updateUniforms, turn distance, angle and texel size into offsetX and offsetY
 * and upload them. A property change has no effect on the image until updateUniforms runs again.
 */
package shader

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlin.math.cos
import kotlin.math.sin

/**
 * A directional blur: 9 taps along a line [distance] texels long at [angle] degrees. The texel
 * size is [scaleX] x [scaleY] in texture units.
 */
class MotionBlurFilter(var distance: Float) : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    /**
     * In degrees; 0 points along +x.
     */
    var angle = 0f
    /**
     * The texel size assumes a 512-pixel texture until it is changed.
     */
    var scaleX = 1f / 512
    var scaleY = 1f / 512
    var offsetX = 0f
    var offsetY = 0f
    /**
     * Stay 0 until onInit has looked them up.
     */
    var offsetXHandle = 0
    var offsetYHandle = 0

    override fun onInit() {
        super.onInit()
        offsetXHandle = GLES20.glGetUniformLocation(program, "offsetX")
        offsetYHandle = GLES20.glGetUniformLocation(program, "offsetY")
    }

    override fun onInitialized() {
        super.onInitialized()
        updateUniforms()
    }

    fun updateUniforms() {
        val p = this
        // For example, distance 4 and angle 90 give offsetX ≈ 0 and offsetY = 4/512 ≈ 0.0078. The
        // shader samples from -offset to +offset, so the blur spans 2 · distance texels around
        // each pixel.
        val deg = p.distance * cos(p.angle / 180f * 3.141592653589793)
        p.offsetX = (deg * p.scaleX).toFloat()
        val deg2: Double = p.distance * sin(p.angle / 180f * 3.141592653589793)
        p.offsetY = (deg2 * p.scaleY).toFloat()
        p.setUniform(p.offsetXHandle, p.offsetX)
        p.setUniform(p.offsetYHandle, p.offsetY)
    }

    fun setUniform(handle: Int, value: Float) = setFloat(handle, value)

    private companion object {
        // The taps sit at i/4 of the offset for i from -4 to 4, each weighted 1/9.
        const val FRAGMENT_SHADER = """
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform highp float offsetX;
            uniform highp float offsetY;
            void main() {
                lowp vec4 sum = vec4(0.0);
                for (int i = -4; i <= 4; i++) {
                    sum += texture2D(inputImageTexture, textureCoordinate + vec2(offsetX, offsetY) * (float(i) / 4.0));
                }
                gl_FragColor = sum / 9.0;
            }
        """
    }
}
