package listener

import com.caltabex.blurphoto.customview.toolview.CropToolConfigView

/** Connects the crop list's items to the crop tool view that shows them. */
class CropConfigListener(@JvmField val configView: CropToolConfigView)
