// Stand-in for the device's GPU, which Robolectric lacks (no EGL or OpenGL ES here). Registered in
// src/test/resources/robolectric.properties for the tests and the start: the device reports OpenGL ES
// 2.0, so GPUImage and GPUImageView can be created, and GPUImage's rendering hands back the image
// unfiltered instead of drawing it through the filters on a GPU.
package gpu

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.GPUImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

/** The device: OpenGL ES 2.0 unless a test says otherwise. */
@Implements(ActivityManager::class)
class ShadowGpuDevice : ShadowActivityManager() {
    @Implementation
    override fun getDeviceConfigurationInfo(): ConfigurationInfo =
        super.getDeviceConfigurationInfo().apply { if (reqGlEsVersion == 0) reqGlEsVersion = 0x20000 }
}

/** GPUImage without a GPU: keeps the image it is given and renders it unchanged. */
@Implements(GPUImage::class)
class ShadowGpuImage {
    private var image: Bitmap? = null

    @Implementation
    fun setImage(bitmap: Bitmap) {
        image = bitmap
    }

    @Implementation
    fun getBitmapWithFilterApplied(): Bitmap? = image?.let { getBitmapWithFilterApplied(it) }

    @Implementation
    fun getBitmapWithFilterApplied(bitmap: Bitmap): Bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)

    @Implementation
    fun requestRender() {
    }
}
