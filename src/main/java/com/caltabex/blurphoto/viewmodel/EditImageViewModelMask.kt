package com.caltabex.blurphoto.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.caltabex.blurphoto.api.data.BlurBackgroundData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** Asks the server for the background mask of [input] (a Base64 PNG); emits it, or null when the call fails. */
internal fun EditImageViewModel.backgroundMaskFlow(input: String): Flow<Bitmap?> = flow {
    val mask = try {
        val hex = apiService.generateBackgroundMask(BlurBackgroundData(input)).string().trim()
        val bytes = EditImageViewModel.hexStringToBytes(hex)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: Exception) {
        Log.e(tag, "requestBackgroundMask: $e")
        null
    }
    emit(mask)
}.flowOn(Dispatchers.IO)
