/*
 * Compresses a bitmap to PNG in memory and returns the bytes as Base64 text; Base64.DEFAULT breaks
 * the output into lines.
 */
package com.caltabex.blurphoto.ui.edit

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream

internal fun encodeBitmap(bitmap: Bitmap): String =
    ByteArrayOutputStream().also { baos ->
        bitmap.compress(
            Bitmap.CompressFormat.PNG, 10, baos
        )
    }.let { Base64.encodeToString(it.toByteArray(), Base64.DEFAULT) }
