/*
 * Tests the editor's blur-background button with a local BackgroundMaskServer running and with
 * none running. With the server, a loading view shows until the button is removed, and the
 * returned mask must become one fully opaque history step that enables undo. Without it, an error
 * text appears and the mask and history stay untouched.
 */
package com.caltabex.blurphoto.ui.edit

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.caltabex.blurphoto.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.BackgroundMaskServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditBackgroundMaskTest {
    private val host = EditorTestHost()

    /**
     * Collects the text of this view and of every TextView below it, depth first, so a message can
     * be found wherever it is shown.
     */
    private fun View.texts(): List<String> =
        (if (this is TextView) listOf(text.toString()) else emptyList()) + ((this as? ViewGroup)?.children?.flatMap { it.texts() }?.toList() ?: emptyList())

    @Test
    fun theServersMaskBlursTheBackgroundAsOneStep() {
        // The server is started before the editor opens and stopped in finally, so a failed assert
        // does not leave it running for later tests.
        val server = BackgroundMaskServer.start(BackgroundMaskServer.DEFAULT_PORT)
        try {
            val editor = host.openEditor()
            val button = editor.binding.buttonBlurBackground
            button.performClick()
            assertEquals(View.VISIBLE, editor.binding.viewLoadingFragmentEdit.root.visibility)
            // The button leaving its parent marks the request as finished.
            waitUntil { button.parent == null }
            assertEquals(View.GONE, editor.binding.viewLoadingFragmentEdit.root.visibility)
            val mask = editor.drawingImageView.maskBitmap!!
            assertEquals(255, Color.alpha(mask.getPixel(mask.width / 2, mask.height / 2)))
            assertEquals(1, editor.drawingImageView.drawingOriginator.getPaths().size)
            assertTrue(editor.binding.buttonUndoFragmentEdit.isEnabled)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun withoutTheServerTheEditorSaysSoAndKeepsThePhoto() {
        val editor = host.openEditor()
        editor.binding.buttonBlurBackground.performClick()
        val decor = editor.requireActivity().window.decorView
        waitUntil { "Cannot connect to internet. Please try again!" in decor.texts() }
        assertEquals(View.GONE, editor.binding.viewLoadingFragmentEdit.root.visibility)
        assertEquals(0, editor.drawingImageView.drawingOriginator.getPaths().size)
        val mask = editor.drawingImageView.maskBitmap!!
        assertEquals(0, Color.alpha(mask.getPixel(mask.width / 2, mask.height / 2)))
        assertTrue(editor.binding.buttonBlurBackground.parent != null)
    }
}
