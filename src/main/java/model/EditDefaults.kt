package model

import android.graphics.Bitmap

/** One style of the editor's style list: its name, its thumbnail and whether it is the picked one. */
data class EditDefaults(@JvmField val id: String, @JvmField val imageUrl: Bitmap?) {
    @JvmField
    var selected: Boolean = false
}
