package com.caltabex.blurphoto

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManagerGlobal
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android would: the manifest's launcher activity. Run through the README's start
 * command only (its name is outside surefire's test patterns). -Dclicks=id1,id2 clicks the views
 * with those id names one after another. Every window is written to target/run/screen-<step>-<window>.png:
 * step 0 as the launcher opens, step 1 once the app has settled, then one step after each click.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart {
    private val out = File("target/run")
    private lateinit var controller: ActivityController<Activity>
    private val current get() = controller.get()

    @Test
    fun start() {
        out.deleteRecursively()
        out.mkdirs()
        val app = RuntimeEnvironment.getApplication()
        // The device: an ANDROID_ID (Robolectric's settings start without one), a few photos in
        // its MediaStore, and the app allowed to read them.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d846")
        TestMediaStore.install()
        listOf(Color.rgb(30, 111, 217), Color.rgb(217, 74, 30), Color.rgb(60, 160, 80), Color.rgb(240, 190, 40))
            .forEachIndexed { i, color -> TestMediaStore.addImage(app, "photo$i.png", if (i % 2 == 0) "Camera" else "Screenshots", i + 1L, color) }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup()
        snapshot(0)
        settle()
        snapshot(1)
        val clicks = System.getProperty("clicks", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        clicks.forEachIndexed { index, name ->
            val id = app.resources.getIdentifier(name, "id", app.packageName)
            val view = windows().reversed().firstNotNullOfOrNull { it.findViewById<View>(id) }
                ?: error("No view with id $name on screen")
            view.performClick()
            settle()
            snapshot(index + 2)
        }
    }

    /** Runs the main looper until the screen is quiet, following any activity that was started. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            val next = shadowOf(current).nextStartedActivity
            if (next != null) {
                val previous = controller
                controller = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                    .setup()
                if (previous.get().isFinishing) previous.pause().stop().destroy()
            }
            Thread.sleep(25)
        }
    }

    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    private fun snapshot(step: Int) {
        windows().forEachIndexed { index, view ->
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(out, "screen-$step-$index.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("step $step: ${current.javaClass.simpleName}, ${windows().size} window(s) written to $out")
    }
}
