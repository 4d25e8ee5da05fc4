/*
 * Writes a mask result into the drawing view's canvas and combines it with the view's own mask
 * bitmap. It then stores a canvas-sized copy as the drawing bitmap and refreshes the undo and redo
 * buttons. A null result only shows a snackbar, and the loader is hidden either way.
 */
package com.caltabex.blurphoto.ui.edit

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import android.view.View

import com.google.android.material.snackbar.Snackbar

internal suspend fun EditFragment.applyBitmapToDrawing(bitmap: Bitmap?) {
    with(binding) {
        if (null == bitmap) {
            Snackbar.make(
                root, "Cannot connect to internet. Please try again!", Snackbar.LENGTH_SHORT
            ).show()
        } else {
            Log.d(
                logTag, "initInteractionWhenViewCreated: ${
                    bitmap.width
                }"
            )
            drawingImageView.also { drawing ->
                val matrix = Matrix()
                // Stretches the result to the canvas on each axis separately: 1200x900 onto a
                // 600x450 canvas scales by 0.5 and 0.5.
                matrix.setScale(
                    drawing.drawingCanvas!!.width.toFloat() / bitmap.width,
                    drawing.drawingCanvas!!.height.toFloat() / bitmap.height,
                )
                // CLEAR ignores the color and empties every pixel, so no earlier content remains.
                drawing.drawingCanvas?.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)

                drawing.drawingCanvas?.drawBitmap(bitmap, matrix, Paint().apply {
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                })

                // SRC_OUT keeps the mask only where the bitmap just drawn is transparent. Where
                // the result is opaque the canvas becomes empty; where it is fully transparent the
                // mask pixel is kept.
                drawing.drawingCanvas?.drawBitmap(drawing.maskBitmap!!, drawing.matrix, Paint().apply {
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                })

                drawing.updateDrawingBitmap(
                    Bitmap.createScaledBitmap(
                        bitmap, drawing.drawingCanvas!!.width, drawing.drawingCanvas!!.height, true
                    )
                )
                drawing.onUndoableChange?.invoke(drawing.drawingOriginator.canUndo())
                drawing.onRedoableChange?.invoke(drawing.drawingOriginator.canRedo())
                drawing.invalidate()
                // Removing the button means a successful result can be requested only once for
                // this view.
                root.removeView(buttonBlurBackground)
            }
        }
        // Runs on both branches, so the loader shown by the button click always closes.
        viewLoadingFragmentEdit.root.visibility = View.GONE
    }
}
