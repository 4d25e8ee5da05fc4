/*
 * Logs the drawing view's undo availability and mirrors it onto the undo button's enabled state.
 */
package com.caltabex.blurphoto.ui.edit

import android.util.Log

class EditFragmentUndo(private val fragment: EditFragment) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        Log.d(fragment.logTag, "isUndoable: $it")
        fragment.binding.buttonUndoFragmentEdit.isEnabled = it
    }
}
