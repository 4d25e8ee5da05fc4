package paint

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import com.caltabex.blurphoto.R
import util.dp

/** The paints of the shape frame: its outline and its corner handles. */
class CustomFramePaint(context: Context, resources: Resources) {
    /** The outline's width unzoomed; the frame divides it by the zoom. */
    val strokeWidth = 2f.dp(context)

    val boundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CustomFramePaint.strokeWidth
        color = Color.WHITE
    }

    val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    val handleInnerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = resources.getColor(R.color.blue_primary, context.theme)
    }
}
