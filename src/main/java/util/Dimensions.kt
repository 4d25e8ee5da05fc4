package util

import android.content.Context
import android.util.TypedValue

/** This many dp in pixels on [context]'s screen. */
fun Float.dp(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)
