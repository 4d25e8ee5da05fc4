/*
 * Runs the editor's background-mask request against the loopback mask server stub, whose mask is
 * opaque where a pixel matches the top-left colour and clear elsewhere, and checks the hex
 * decoding the reply goes through.
 */
package com.caltabex.blurphoto.viewmodel

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.BackgroundMaskServer
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundMaskTest {
    /** A grey photo with a red square in the middle, sent as the editor sends it. */
    private fun photo(): String {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        for (x in 10 until 30) for (y in 10 until 20) bitmap.setPixel(x, y, Color.RED)
        // PNG is lossless, so the quality argument is ignored and the grey and red reach the
        // server unchanged.
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 10, it) }.toByteArray()
        // DEFAULT inserts line breaks, which the server's MIME decoder skips.
        return Base64.encodeToString(png, Base64.DEFAULT)
    }

    @Test
    fun theServersMaskCoversTheBackground() {
        val server = BackgroundMaskServer.start(BackgroundMaskServer.DEFAULT_PORT)
        try {
            val mask = runBlocking { EditImageViewModel().requestBackgroundMask(photo()).single() }!!
            assertEquals(40, mask.width)
            // (2, 2) is border grey, so it becomes opaque background; (20, 15) lies inside the red
            // square, far from the grey, so it is foreground and clear.
            assertEquals(255, Color.alpha(mask.getPixel(2, 2)))
            assertEquals(0, Color.alpha(mask.getPixel(20, 15)))
        } finally {
            // The finally block frees the port even when an assertion fails, so the
            // unreachable-server test finds nothing listening.
            server.stop(0)
        }
    }

    @Test
    fun anUnreachableServerGivesNoMask() {
        assertNull(runBlocking { EditImageViewModel().requestBackgroundMask(photo()).single() })
    }

    @Test
    fun hexTurnsIntoBytes() {
        // Each hex pair is one signed byte: 7f is 127, ff is 255, which wraps to -1, and 00 is 0.
        assertEquals(listOf<Byte>(0x7f, -1, 0), EditImageViewModel.hexStringToBytes("7fff00").toList())
    }
}
