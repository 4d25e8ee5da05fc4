/*
 * Tests the first-run onboarding screen. Next switches to the blurred second page and the arrow
 * returns to the first. Try it writes the first-run flag and lands on home with no back stack.
 * Later runs skip onboarding. The try-it button carries a bitmap sized to its gradient. The
 * gallery view model created during onboarding is the one home uses. The activity is lazy, so a
 * test can change preferences before MainActivity is built, and onboard idles the main looper so
 * posted navigation finishes before the fragment is read.
 */
package com.caltabex.blurphoto.ui.onboard

import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardFragmentTest {
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("FirstTimeSetting", 0)
    /**
     * Lazy, so preferences written earlier in a test are in place when MainActivity is built.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val navController by lazy { (activity.supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment).navController }

    private fun onboard(): OnboardFragment {
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment
        // Hard cast: valid only while onboarding is the current destination, as on a first run.
        return host.childFragmentManager.primaryNavigationFragment as OnboardFragment
    }

    @Test
    fun nextShowsTheSecondPageAndTheArrowStartsAgain() {
        val binding = onboard().binding!!
        assertEquals(View.VISIBLE, binding.imageOnboard1.visibility)
        assertEquals(View.GONE, binding.imageOnboard2.visibility)

        binding.buttonNextFragmentOnboard.performClick()
        // Next hides the first image and shows the second page with its blurred layer.
        assertEquals(View.GONE, binding.imageOnboard1.visibility)
        assertEquals(View.VISIBLE, binding.imageOnboard2.visibility)
        assertEquals(View.VISIBLE, binding.imageOnboard2Blur.visibility)

        binding.buttonArrowClockwise.performClick()
        assertEquals(View.VISIBLE, binding.imageOnboard1.visibility)
        assertEquals(View.GONE, binding.imageOnboard2Blur.visibility)
        // The arrow shows the first image again, hides the blur and resets pageIndex to 0.
        assertEquals(0, onboard().pageIndex)
    }

    @Test
    fun tryItEndsTheOnboardingAndGoesHome() {
        onboard().binding!!.buttonTryIt.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The default of true makes a missing value fail, so only a stored false passes.
        assertFalse(preferences.getBoolean("FirstTimeOpenApp", true))
        assertEquals(R.id.homeFragment, navController.currentDestination!!.id)
        // No earlier entry remains, so back cannot return to onboarding.
        assertNull(navController.previousBackStackEntry)
    }

    @Test
    fun laterRunsGoStraightHome() {
        // Written before navController is first read, which is what builds the activity.
        preferences.edit().putBoolean("FirstTimeOpenApp", false).commit()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(R.id.homeFragment, navController.currentDestination!!.id)
        assertNull(navController.previousBackStackEntry)
    }

    @Test
    fun theTryItButtonGetsTheBlurredGradient() {
        val button = onboard().binding!!.buttonTryIt
        // The cast fails unless the gradient has been replaced by a bitmap.
        val background = button.background as android.graphics.drawable.BitmapDrawable
        val gradient = androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.gradient_button_background)!!
        // The bitmap has the same intrinsic width and height as the gradient drawable.
        assertEquals(gradient.intrinsicWidth, background.bitmap.width)
        assertEquals(gradient.intrinsicHeight, background.bitmap.height)
    }

    @Test
    fun theGalleryViewModelIsSharedWithHome() {
        // Called only for its side effect: onboarding is on screen and its view model has been
        // created.
        onboard()
        // Created by the onboarding screen, so the provider hands out that one.
        val fromOnboarding = androidx.lifecycle.ViewModelProvider(activity)[com.caltabex.blurphoto.viewmodel.GalleryViewModel::class.java]
        onboard().binding!!.buttonTryIt.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val home = (activity.supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as com.caltabex.blurphoto.ui.home.HomeFragment
        // Compares identity: home must hold the same instance, not an equal copy.
        assertSame(fromOnboarding, home.galleryViewModel)
    }
}
