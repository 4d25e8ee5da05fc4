/*
 * When the popup is dismissed, removes its back-press callback and cancels the countdown timer
 * held in the shared reference, if one was set.
 */
package app.home.dialogs

import android.os.CountDownTimer
import android.widget.PopupWindow

import androidx.activity.OnBackPressedCallback

import kotlin.jvm.internal.Ref

class DismissTimerListener(
    private val onBackPressedCallback: OnBackPressedCallback,
    private val timerRef: Ref.ObjectRef<CountDownTimer?>
) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        onBackPressedCallback.remove()
        timerRef.element?.cancel()  // Cancel the timer if one was started
    }
}
