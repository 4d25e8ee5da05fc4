package model

import androidx.annotation.DrawableRes

/** One crop ratio of the save screen's crop list; its name ("Square", "3:2", ...) is also its value. */
data class CropConfigItem(
    @JvmField val name: String,
    @JvmField @DrawableRes val iconUrl: Int,
    @JvmField val rotation: Float,
) {
    @JvmField
    var selected: Boolean = false

    val value: String get() = name
}
