package com.caltabex.blurphoto.ui.edit

import android.Manifest
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.TestMediaStore
import com.caltabex.blurphoto.ui.check_user_data.CheckUserActivity
import com.caltabex.blurphoto.ui.home.HomeFragment
import com.caltabex.blurphoto.ui.onboard.OnboardFragment
import com.caltabex.blurphoto.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app from its start to the editor, the way a user gets there: the splash, home, a photo's tile, "use a credit". */
class EditorTestHost(photoColor: Int = android.graphics.Color.BLUE, photoWidth: Int = 64, photoHeight: Int = 48) {
    val app = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<MainActivity>
    val photoPath: String
    val androidId = "device-" + System.nanoTime()

    init {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        TestMediaStore.install()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        photoPath = TestMediaStore.addImage(app, "photo.png", "Camera", 100, photoColor, photoWidth, photoHeight)
    }

    val navController: NavController
        get() = (controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment).navController

    fun current() =
        (controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /**
     * The launcher's splash, which makes a new user (a free one on a first run; premium when the
     * device's onboarding is done already, [premium]), then main: a first run goes on from
     * onboarding's "try it".
     */
    fun openHome(premium: Boolean = false): HomeFragment {
        app.getSharedPreferences("FirstTimeSetting", 0).edit().putBoolean("FirstTimeOpenApp", !premium).commit()
        val splash = Robolectric.buildActivity(CheckUserActivity::class.java).setup().get()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        if (!premium) {
            waitUntil { current() is OnboardFragment && controller.get().findViewById<View>(R.id.button_try_it) != null }
            controller.get().findViewById<View>(R.id.button_try_it).performClick()
        }
        waitUntil { (current() as? HomeFragment)?.binding != null }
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
    fun tool(editor: EditFragment, id: Int) {
        editor.binding.toolsViewFragmentEdit.findViewById<View>(id).performClick()
        waitUntil { true }
    }

    /** One finger on [view]: each step an action at a point of the view. */
    fun touch(view: View, vararg steps: Pair<Int, PointF>) {
        val now = SystemClock.uptimeMillis()
        steps.forEach { (action, p) -> view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0)) }
        waitUntil { true }
    }

    /**
     * A one-finger drag on the screen over the photo, from and to points given in the shown
     * photo's pixels: where the photo shows them, through the frame's zoom.
     */
    fun drag(editor: EditFragment, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val points = floatArrayOf(fromX, fromY, (fromX + toX) / 2, (fromY + toY) / 2, toX, toY)
        editor.drawingImageView.imageMatrix.mapPoints(points)
        editor.binding.frameImages.mMatrix.mapPoints(points)
        val frame = IntArray(2).also { editor.binding.frameImages.getLocationInWindow(it) }
        val at = List(3) { PointF(points[2 * it] + frame[0], points[2 * it + 1] + frame[1]) }
        touch(controller.get().window.decorView, MotionEvent.ACTION_DOWN to at[0], MotionEvent.ACTION_MOVE to at[1],
            MotionEvent.ACTION_MOVE to at[2], MotionEvent.ACTION_UP to at[2])
    }

    /** Two fingers spread apart on the screen over the middle of the frame: a 1.5x pinch. */
    fun pinchOpen(editor: EditFragment) {
        val frame = editor.binding.frameImages
        val at = IntArray(2).also { frame.getLocationInWindow(it) }
        val cx = at[0] + frame.width / 2f
        val cy = at[1] + frame.height / 2f
        val now = SystemClock.uptimeMillis()
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        fun coords(spread: Float) = Array(2) { i -> MotionEvent.PointerCoords().apply { x = cx + (2 * i - 1) * spread; y = cy } }
        fun event(action: Int, count: Int, spread: Float) =
            MotionEvent.obtain(now, now, action, count, props, coords(spread), 0, 0, 1f, 1f, 0, 0, 0, 0)
        val window = controller.get().window.decorView
        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 50f))
        window.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 2, 50f))
        window.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 2, 75f))
        window.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl 8), 2, 75f))
        window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 75f))
        waitUntil { true }
    }

    /** A tap on the screen where [view] shows, at a fraction of its size. */
    fun tapWhereShown(view: View, fx: Float = 0.5f, fy: Float = 0.5f) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val point = PointF(at[0] + fx * view.width, at[1] + fy * view.height)
        touch(view.rootView, MotionEvent.ACTION_DOWN to point, MotionEvent.ACTION_UP to point)
    }

    /** The shape tool's popup, then one of its shapes. */
    fun placeShape(editor: EditFragment, popupId: Int) {
        tool(editor, R.id.shape)
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(popupId).performClick()
        assertFalse(popup.isShowing)
        waitUntil { true }
    }

    /** The style tool, then the style at [index] once its thumbnail shows. */
    fun pickStyle(editor: EditFragment, index: Int) {
        tool(editor, R.id.tool_style)
        val list = editor.binding.subfragmentStyleToolConfig.getChildAt(1) as RecyclerView
        list.scrollToPosition(index)
        waitUntil { list.findViewHolderForAdapterPosition(index)?.itemView?.findViewById<ImageView>(R.id.image)?.drawable is BitmapDrawable }
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        waitUntil { true }
    }

    fun photoOf(editor: EditFragment) = (editor.drawingImageView.drawable as BitmapDrawable).bitmap
}
