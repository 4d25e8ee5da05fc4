package com.caltabex.blurphoto.customview.type

/** The corner handle of the shape frame that a drag holds, if any. */
enum class ShapeAnchor { NONE, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }
