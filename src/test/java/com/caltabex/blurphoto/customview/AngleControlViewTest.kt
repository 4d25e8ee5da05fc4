/*
 * Checks that dragging round a 200 by 200 AngleControlView reports angles while moving and reports
 * a final angle on release.
 */
package com.caltabex.blurphoto.customview

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import com.caltabex.blurphoto.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AngleControlViewTest {
    @Test
    fun draggingTheHandleRoundSetsTheAngle() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dial = AngleControlView(activity, null)
        activity.setContentView(FrameLayout(activity).also { it.addView(dial, 200, 200) })
        dial.measure(200, 200)
        dial.layout(0, 0, 200, 200)
        val moving = mutableListOf<Int>()
        var released: Int? = null
        dial.setOnAngleValueChange { moving += it }
        dial.setOnAngleValueActionUp { released = it }

        val now = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) = dial.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        // The touches sit around the centre (100, 100): right of it on down, above it on move,
        // left of it on up. Down and move report 0 and 90 to the change listener; up reports 180
        // only to the release listener, so screen-up counts as a positive angle.
        touch(MotionEvent.ACTION_DOWN, 190f, 100f)
        touch(MotionEvent.ACTION_MOVE, 100f, 10f)
        touch(MotionEvent.ACTION_UP, 10f, 100f)

        assertEquals(listOf(0, 90), moving)
        assertEquals(180, released)
    }
}
