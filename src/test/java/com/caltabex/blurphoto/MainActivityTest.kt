/*
 * Starts MainActivity and checks that its navigation host, the fragment in R.id.main, is at
 * onboardFragment.
 */
package com.caltabex.blurphoto

import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun opensAtTheStartDestination() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The cast fails if R.id.main holds any other kind of fragment.
        val host = activity.supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment

        assertEquals(R.id.onboardFragment, host.navController.currentDestination!!.id)
    }
}
