/*
 * Starts the splash activity under Robolectric and checks that it opens MainActivity and finishes.
 * It also checks that a first run stores a user document, keyed by ANDROID_ID, in Firestore's
 * users collection. Because the tests read from the server, they need a reachable Firestore
 * backend.
 */
package com.caltabex.blurphoto

import android.content.Context
import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.caltabex.blurphoto.ui.check_user_data.CheckUserActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckUserActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test gets a new id and the first-run test
     * never finds a document from an earlier run.
     */
    private val androidId = "device-" + System.nanoTime()

    @Before
    fun setUp() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, androidId)
    }

    private fun startSplash(): CheckUserActivity {
        val activity = Robolectric.buildActivity(CheckUserActivity::class.java).setup().get()
        // Idling the main looper runs the work the activity posted before the assertions inspect
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun firstRunCreatesTheUserAndOpensMain() {
        val activity = startSplash()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        val stored = runBlocking {
            FirebaseFirestore.getInstance().collection("users").document(androidId).get(Source.SERVER).await()
        }
        // A new user is expected to start with 3 credits and the type free.
        assertEquals(3L, stored.toObject(com.caltabex.blurphoto.billing.FsUserCredit::class.java)!!.credits)
        assertEquals("free", stored.toObject(com.caltabex.blurphoto.billing.FsUserCredit::class.java)!!.type)
    }

    @Test
    fun laterRunFindsTheUserAndOpensMain() {
        startSplash()
        // The second start finds the document that the first start created.
        val activity = startSplash()

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
