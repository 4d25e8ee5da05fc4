package com.caltabex.blurphoto.ui.save

import androidx.fragment.app.Fragment

/** The save screen: crop, filter, save to the gallery and share the edited image. */
class SaveFragment : Fragment() {
    @JvmField
    val logTag = "SaveFragment"
}
