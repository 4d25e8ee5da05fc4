package com.caltabex.blurphoto.ui.edit

import android.Manifest
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.TestMediaStore
import com.caltabex.blurphoto.billing.UsersPropertiesFireStore
import com.caltabex.blurphoto.billing.fetchUserFromServer
import com.caltabex.blurphoto.ui.home.HomeFragment
import com.caltabex.blurphoto.waitUntil
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app from its start to the editor, the way a user gets there: home, a photo's tile, "use a credit". */
class EditorTestHost(photoColor: Int = android.graphics.Color.BLUE) {
    val app = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<MainActivity>
    val photoPath: String

    init {
        val androidId = "device-" + System.nanoTime()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        TestMediaStore.install()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        photoPath = TestMediaStore.addImage(app, "photo.png", "Camera", 100, photoColor)
        runBlocking { UsersPropertiesFireStore(app).fetchUserFromServer().collect {} }
        app.getSharedPreferences("FirstTimeSetting", 0).edit().putBoolean("FirstTimeOpenApp", false).commit()
        BlurPhotoApp.billingViewModel!!.fetchUser()
    }

    val navController: NavController
        get() = (controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment).navController

    fun current() =
        (controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    fun openHome(): HomeFragment {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { (current() as? HomeFragment)?.binding != null && BlurPhotoApp.billingViewModel!!.getUserProperties().value?.credits != null }
        return current() as HomeFragment
    }

    /** Home, then the photo's tile and a credit: the editor with the photo loaded. */
    fun openEditor(): EditFragment {
        val home = openHome()
        waitUntil { home.binding!!.recyclerImages.childCount > 0 }
        home.binding!!.recyclerImages.getChildAt(0).performClick()
        waitUntil { runCatching { home.editOptionDialog.isShowing }.getOrDefault(false) }
        home.editOptionDialog.contentView.findViewById<View>(R.id.button_use_credit).performClick()
        waitUntil { (current() as? EditFragment)?.let { it.view != null && it.drawingImageView.maskBitmap != null } == true }
        val editor = current() as EditFragment
        waitUntil { editor.binding.subfragmentStyleToolConfig.styleAdapter.itemCount == 5 }
        return editor
    }

    /** Picks a tool from the editor's tool bar. */
    fun tool(editor: EditFragment, id: Int) = editor.binding.toolsViewFragmentEdit.findViewById<View>(id).performClick()

    /** One finger on [view]: each step an action at a point of the view. */
    fun touch(view: View, vararg steps: Pair<Int, PointF>) {
        val now = SystemClock.uptimeMillis()
        steps.forEach { (action, p) -> view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0)) }
        waitUntil { true }
    }

    /** A one-finger drag over the frame, from and to points given in the photo's pixels. */
    fun drag(editor: EditFragment, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val points = floatArrayOf(fromX, fromY, (fromX + toX) / 2, (fromY + toY) / 2, toX, toY).also { editor.drawingImageView.imageMatrix.mapPoints(it) }
        touch(editor.binding.frameImages, MotionEvent.ACTION_DOWN to PointF(points[0], points[1]),
            MotionEvent.ACTION_MOVE to PointF(points[2], points[3]), MotionEvent.ACTION_MOVE to PointF(points[4], points[5]),
            MotionEvent.ACTION_UP to PointF(points[4], points[5]))
    }

    fun photoOf(editor: EditFragment) = (editor.drawingImageView.drawable as BitmapDrawable).bitmap
}
