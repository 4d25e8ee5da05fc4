package com.caltabex.blurphoto.data

/** The shape masks, in the order the shape list shows them. */
enum class Shape { CIRCLE, HEART, SQUARE, DOOR, STAR, STAMP }
