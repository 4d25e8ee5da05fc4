/*
 * Handles the two-page onboarding buttons: the index picks an action, and showPage switches
 * images, blurred images and buttons between page 0 and page 1.
 */
package com.caltabex.blurphoto.ui.onboard

import android.view.View
import androidx.core.view.isVisible

/** The onboarding buttons: 0 next page, 1 "try it" (onboarding done, go home), 2 start the pages again. */
class OnboardClickListener(private val fragment: OnboardFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> showPage(fragment.pageIndex + 1)
            1 -> {
                // Clearing FirstTimeOpenApp records that onboarding is done; apply() writes
                // asynchronously.
                fragment.preferences!!.edit().putBoolean("FirstTimeOpenApp", false).apply()
                fragment.navigateToHome()
            }
            else -> showPage(0)
        }
    }

    private fun showPage(page: Int) {
        // Pages past the last clamp to it: next on page 1 stays on 1.
        fragment.pageIndex = page.coerceAtMost(LAST_PAGE)
        val firstPage = fragment.pageIndex == 0
        fragment.binding!!.apply {
            imageOnboard1.isVisible = firstPage
            imageOnboard1Blur.isVisible = firstPage
            imageOnboard2.isVisible = !firstPage
            imageOnboard2Blur.isVisible = !firstPage
            buttonNextFragmentOnboard.isVisible = firstPage
            buttonArrowClockwise.isVisible = !firstPage
        }
    }

    private companion object {
        const val LAST_PAGE = 1
    }
}
