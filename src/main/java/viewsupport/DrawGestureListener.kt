package viewsupport

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.caltabex.blurphoto.customview.CustomCropImageView

/** Drags a zoomable view: kind 0 moves the crop view's drag matrix along with the finger. */
class DrawGestureListener(private val kind: Int, private val view: View) : GestureDetector.SimpleOnGestureListener() {
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (kind == 0) {
            (view as CustomCropImageView).dragMatrix.postTranslate(-distanceX, -distanceY)
            view.invalidate()
        }
        return true
    }
}
