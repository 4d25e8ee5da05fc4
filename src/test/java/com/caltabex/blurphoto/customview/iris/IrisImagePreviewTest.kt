package com.caltabex.blurphoto.customview.iris

import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import com.caltabex.blurphoto.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IrisImagePreviewTest {
    @Test
    fun draggingTheCentreMovesTheOval() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val preview = IrisImagePreview(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(FrameLayout(activity).also { it.addView(preview, 400, 400) })
        preview.setImageDrawable(BitmapDrawable(activity.resources, Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)))
        val before = RectF(preview.centerBound)

        val now = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) = preview.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, before.centerX(), before.centerY())
        touch(MotionEvent.ACTION_MOVE, before.centerX() + 30, before.centerY() + 20)
        touch(MotionEvent.ACTION_UP, before.centerX() + 30, before.centerY() + 20)

        assertEquals(before.centerX() + 30, preview.centerBound.centerX(), 0.01f)
        assertEquals(before.centerY() + 20, preview.centerBound.centerY(), 0.01f)
    }
}
