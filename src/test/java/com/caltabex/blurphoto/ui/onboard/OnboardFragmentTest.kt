package com.caltabex.blurphoto.ui.onboard

import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardFragmentTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun onboard(): OnboardFragment {
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as OnboardFragment
    }

    @Test
    fun nextShowsTheSecondPageAndTheArrowStartsAgain() {
        val binding = onboard().binding!!
        assertEquals(View.VISIBLE, binding.imageOnboard1.visibility)
        assertEquals(View.GONE, binding.imageOnboard2.visibility)

        binding.buttonNextFragmentOnboard.performClick()
        assertEquals(View.GONE, binding.imageOnboard1.visibility)
        assertEquals(View.VISIBLE, binding.imageOnboard2.visibility)
        assertEquals(View.VISIBLE, binding.imageOnboard2Blur.visibility)

        binding.buttonArrowClockwise.performClick()
        assertEquals(View.VISIBLE, binding.imageOnboard1.visibility)
        assertEquals(View.GONE, binding.imageOnboard2Blur.visibility)
        assertEquals(0, onboard().pageIndex)
    }
}
