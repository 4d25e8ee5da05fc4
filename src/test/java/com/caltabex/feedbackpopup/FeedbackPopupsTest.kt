/*
 * Shows the rating and feedback popups over a Robolectric MainActivity, clicks their buttons and
 * checks what each reports through its callback: whether a review was granted, whether an email
 * was started, or nothing on dismiss. It also checks that the feedback popup is shown again after
 * its activity is recreated.
 */
package com.caltabex.feedbackpopup

import android.content.Intent
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.waitUntil
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackPopupsTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own freshly set-up
     * activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    private fun rate(popup: ConfirmRatePopup) {
        popup.show(activity.supportFragmentManager, "rate")
        // show commits a fragment transaction that runs later, so the test waits for the dialog
        // before it uses its buttons.
        waitUntil { popup.dialog?.isShowing == true }
        // The rate dialog must be non-cancelable, so back presses and outside taps cannot close
        // it.
        assertFalse(shadowOf(popup.dialog).isCancelable)
        popup.binding.btnRate.performClick()
        // The click must dismiss the popup, after which it has no dialog.
        waitUntil { popup.dialog == null }
    }

    @Test
    fun rateWithoutPlayStoreStillFinishes() {
        var granted: Boolean? = null
        // With the real review manager, no review can be granted here, but the popup must still
        // close and report false.
        rate(ConfirmRatePopup(activity, ReviewManagerFactory.create(activity)) { granted = it })
        assertEquals(false, granted)
    }

    @Test
    fun rateLaunchesTheGrantedReviewFlow() {
        var granted: Boolean? = null
        // FakeReviewManager completes its requests successfully, so the popup must report true.
        rate(ConfirmRatePopup(activity, FakeReviewManager(activity)) { granted = it })
        assertEquals(true, granted)
    }

    @Test
    fun writeFeedbackStartsAnEmailToTheAddress() {
        var started: Boolean? = null
        val popup = ConfirmFeedbackPopup(activity.applicationContext, "support@mail.example") { started = it }
        popup.show(activity.supportFragmentManager, "feedback")
        waitUntil { popup.dialog?.isShowing == true }

        popup.binding.btnWriteFeedback.performClick()
        waitUntil { popup.dialog == null }
        // The email is wrapped in a chooser; the mailto intent is its EXTRA_INTENT, and it carries
        // the address as its data.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:support@mail.example", email.dataString)
        assertEquals(true, started)
    }

    @Test
    fun theFeedbackPopupComesBackWhenItsActivityIsRecreated() {
        ConfirmFeedbackPopup(activity.applicationContext, "support@mail.example", null).show(activity.supportFragmentManager, "feedback")
        waitUntil { activity.supportFragmentManager.findFragmentByTag("feedback")?.isResumed == true }
        // After recreate() the fragment manager rebuilds the popup under the tag "feedback"; the
        // test passes only if that new instance shows its dialog again.
        controller.recreate()
        waitUntil { (controller.get().supportFragmentManager.findFragmentByTag("feedback") as? ConfirmFeedbackPopup)?.dialog?.isShowing == true }
    }

    @Test
    fun dismissClosesWithoutAnEmail() {
        var started: Boolean? = null
        val popup = ConfirmFeedbackPopup(activity.applicationContext, "support@mail.example") { started = it }
        popup.show(activity.supportFragmentManager, "feedback")
        waitUntil { popup.dialog?.isShowing == true }

        popup.binding.btnDismiss.performClick()
        waitUntil { popup.dialog == null }
        // Dismiss must start no activity and must not call the callback at all, so started stays
        // null rather than false.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(started)
    }
}
