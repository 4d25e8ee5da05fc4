/*
 * Renders a small copy of the image through five GPU filters in turn (blur, motion blur, zoom
 * blur, pixelation and Kuwahara) and hands the thumbnails to the style tool panel in that order. A
 * single GPUImage renderer is reused, with its filter swapped before each render.
 */
package com.caltabex.blurphoto.ui.edit

import android.graphics.Bitmap
import android.graphics.PointF

import shader.BlurFilter
import shader.MotionBlurFilter

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

internal suspend fun EditFragment.setupFilterBitmaps(
    sourceBitmap: Bitmap, texelWidth: Float, texelHeight: Float,
) {
    // Thumbnails come from a copy at most 256 px on its longest side, so 4000x3000 becomes
    // 256x192.
    val scaledBitmap = scaleBitmapToLimit(sourceBitmap, 256)

    val filterRenderer = GPUImage(context)
    // Thiết lập bitmap gốc
    filterRenderer.setImage(scaledBitmap)

    // Tạo danh sách các Bitmap
    val bitmaps = ArrayList<Bitmap>()
    val blurFilter = BlurFilter(1.0f)
    // Thêm filter cho bitmap
    filterRenderer.setFilter(blurFilter)
    // Each render is copied to an immutable RGB_565 bitmap, which drops alpha and uses two bytes
    // per pixel, before the renderer moves on to the next filter.
    val bitmap1 = filterRenderer.bitmapWithFilterApplied.copy(Bitmap.Config.RGB_565, false)
    // Thêm bitmap vào danh sách
    bitmaps.add(bitmap1)

    // The scale values are the texel size the caller passes in.
    val motionBlurFilter = MotionBlurFilter(3.0f).apply {
        scaleX = texelWidth
        scaleY = texelHeight
        updateUniforms()
    }

    // Thêm bitmap vào danh sách
    filterRenderer.setFilter(motionBlurFilter)
    val bitmap2 = filterRenderer.bitmapWithFilterApplied.copy(Bitmap.Config.RGB_565, false)
    bitmaps.add(bitmap2)

    // The zoom blur is centered in the middle of the image.
    val zoomBlurFilter = GPUImageZoomBlurFilter(PointF(.5f, .5f), 3f)
    filterRenderer.setFilter(zoomBlurFilter)
    val bitmap5 = filterRenderer.bitmapWithFilterApplied.copy(Bitmap.Config.RGB_565, false)
    bitmaps.add(bitmap5)

    val pixelationFilterX = GPUImagePixelationFilter().apply {
        setPixel(10f)
    }
    filterRenderer.setFilter(pixelationFilterX)
    val bitmap6 = filterRenderer.bitmapWithFilterApplied.copy(Bitmap.Config.RGB_565, false)
    bitmaps.add(bitmap6)

    val glitchFilter = GPUImageKuwaharaFilter(9)
    filterRenderer.setFilter(glitchFilter)
    val bitmap7 = filterRenderer.bitmapWithFilterApplied.copy(Bitmap.Config.RGB_565, false)
    bitmaps.add(bitmap7)

    // The style list receives the thumbnails in exactly the order they were added.
    binding.subfragmentStyleToolConfig.setBitmapAndInitStyleList(bitmaps)
}
