/*
 * Tests the subscription bottom sheet, reached the way the app opens it: through home's premium
 * button. It opens expanded and undraggable with the weekly plan checked, and the selected plan
 * gets a drawn background. Prices show once product details reach the billing service, continue
 * without a billing connection only spins briefly, and the terms and privacy links open in
 * WebViewActivity. The lazy activity writes the first-run flag and then builds MainActivity the
 * first time a test touches it, inside openSheet. openSheet polls until the sheet's view exists.
 */
package com.caltabex.blurphoto.ui.iap

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.webkit.WebView
import androidx.navigation.fragment.NavHostFragment
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.billing.BillingResponseHandler
import com.caltabex.blurphoto.billing.billingResult
import com.caltabex.blurphoto.billing.proProductDetails
import com.caltabex.blurphoto.ui.WebViewActivity
import com.caltabex.blurphoto.waitUntil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.caltabex.blurphoto.ui.home.HomeFragment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionFragmentTest {
    /**
     * The flag is written before the build, so launch lands on home, not onboarding.
     */
    private val activity by lazy {
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstTimeSetting", 0).edit()
            .putBoolean("FirstTimeOpenApp", false).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Opens the sheet as the app does: from home's premium button. */
    private fun openSheet(): SubscriptionFragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment
        // The premium button is on home, so this waits for home's binding first.
        waitUntil { (host.childFragmentManager.primaryNavigationFragment as? HomeFragment)?.binding != null }
        (host.childFragmentManager.primaryNavigationFragment as HomeFragment).binding!!.buttonPremium.performClick()
        var sheet: SubscriptionFragment? = null
        waitUntil {
            // The sheet is searched among all child fragments rather than taken as the primary
            // one.
            sheet = host.childFragmentManager.fragments.filterIsInstance<SubscriptionFragment>().firstOrNull()
            sheet?.view != null
        }
        // The poll only ends once the sheet's view exists, so this !! cannot fail.
        return sheet!!
    }

    @Test
    fun opensExpandedWithWeeklyCheckedAndCloses() {
        val sheet = openSheet()
        val behavior = (sheet.dialog as BottomSheetDialog).behavior
        assertFalse(behavior.isDraggable)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.state)
        // The weekly plan is checked by default.
        assertEquals(sheet.binding.weeklyOption.id, sheet.binding.radioGroup.checkedRadioButtonId)

        sheet.binding.yearlyOption.performClick()
        // The selected plan gets a GradientDrawable background, and the other plan's background is
        // cleared to null.
        assertTrue(sheet.binding.yearlyOption.background is GradientDrawable)
        assertNull(sheet.binding.weeklyOption.background)

        sheet.binding.subscriptionCloseButton.performClick()
        // DialogFragment.dialog is null once the sheet has been dismissed.
        waitUntil { sheet.dialog == null }
    }

    @Test
    fun showsThePricesOfTheLoadedPlans() {
        val service = BlurPhotoApp.billingViewModel!!.productBilling
        // Feeds a product details response straight into a handler for the app's billing service,
        // as the billing client's callback would.
        BillingResponseHandler(service, 1).onProductDetailsResponse(billingResult(), listOf(proProductDetails()))
        // The weekly offer must be stored before the sheet is opened.
        waitUntil { service.weeklyOffer != null }

        val sheet = openSheet()
        // The prices come from the proProductDetails fixture, formatted with the plan name.
        waitUntil { sheet.binding.weeklyOption.text == "Weekly $1.99" }
        waitUntil { sheet.binding.yearlyOption.text == "Yearly $19.99" }
    }

    @Test
    fun continueWithoutBillingStopsTheSpinnerAndStays() {
        val sheet = openSheet()
        sheet.binding.continueButton.performClick()
        // The spinner shows as soon as continue is tapped.
        assertEquals(View.VISIBLE, sheet.binding.loadingSubscription.visibility)

        waitUntil { sheet.binding.loadingSubscription.visibility == View.GONE }
        // Without a billing connection, the spinner goes away and the sheet stays open.
        assertTrue(sheet.dialog!!.isShowing)
    }

    @Test
    fun termsAndPrivacyOpenInTheWebView() {
        val sheet = openSheet()
        sheet.binding.buttonTermsOfService.performClick()
        // Both links start WebViewActivity with the page address in the "url" extra.
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        assertEquals("https://app.example/terms/", terms.getStringExtra("url"))

        sheet.binding.buttonPrivacyPolicy.performClick()
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals("https://app.example/policy/", privacy.getStringExtra("url"))

        // Builds WebViewActivity from the privacy intent to check the page it loads and its
        // JavaScript and DOM storage settings.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, privacy).setup().get()
        val webView = page.findViewById<WebView>(R.id.web_view)
        assertEquals("https://app.example/policy/", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
    }
}
