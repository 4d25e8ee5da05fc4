package com.caltabex.blurphoto.customview.type

/** The handle of the iris oval that a drag holds: none, or the top, left, right or bottom one. */
enum class Anchor { NONE, TOP, LEFT, RIGHT, BOTTOM }
