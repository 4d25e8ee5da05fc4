package com.caltabex.blurphoto.data

/** The editor's tools; the name is shown as the tool's title. */
enum class Tool { ZOOM, BLUR, ERASE, SHAPE, STYLE, IRIS, MINE, MOVE }
