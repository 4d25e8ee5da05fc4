/*
 * Mirrors the drawing view's redo availability onto the redo button's enabled state.
 */
package com.caltabex.blurphoto.ui.edit

class EditFragmentRedo(private val fragment: EditFragment) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        fragment.binding.buttonRedoFragmentEdit.isEnabled = it
    }
}
