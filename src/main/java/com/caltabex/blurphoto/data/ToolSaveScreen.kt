package com.caltabex.blurphoto.data

/** The save screen's tools. */
enum class ToolSaveScreen { ZOOM, CROP, FILTER }
