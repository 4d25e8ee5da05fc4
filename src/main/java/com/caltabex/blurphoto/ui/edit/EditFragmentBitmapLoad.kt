/*
 * Sends the rotated original to the view model's background-mask request: it is first scaled to at
 * most 1200 px on its longest side and Base64-encoded. Each emitted result is applied to the
 * drawing on the main thread; collectLatest cancels the handling of an older result when a newer
 * one arrives first.
 */
package com.caltabex.blurphoto.ui.edit

import android.view.View

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

internal suspend fun EditFragment.loadBitmapToDrawing() {
    // Null until setupGPUImage has run; in that case the loader shown by the button click is
    // hidden here.
    val bitmap = originalBitmap ?: run {
        binding.viewLoadingFragmentEdit.root.visibility = View.GONE
        return
    }
    val sBitmap = scaleBitmapToLimit(bitmap, 1200)
    val encoded = editImageViewModel.let { encodeBitmap(sBitmap) }
    val data = editImageViewModel.requestBackgroundMask(encoded)
    data.collectLatest { result ->
        withContext(Dispatchers.Main) {
            applyBitmapToDrawing(result)
        }
    }
}
