package com.caltabex.blurphoto

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, giving background coroutines time, until [done] holds (or fails after 5 s). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(10)
    }
}
