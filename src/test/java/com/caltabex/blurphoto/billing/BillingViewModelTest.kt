/*
 * Tests the billing view model and the Firestore user store against the server. Each test instance
 * sets a fresh ANDROID_ID, so each test works on its own users document. Users are created through
 * fetchUserFromServer and read back straight from the server. Changes made through the view model
 * arrive asynchronously, so tests wait for them with waitUntil.
 */
package com.caltabex.blurphoto.billing

import android.content.Context
import android.provider.Settings
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.waitUntil
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillingViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val androidId = "device-" + System.nanoTime()
    private lateinit var viewModel: BillingViewModel
    private lateinit var store: UsersPropertiesFireStore

    @Before
    fun setUp() {
        // stored reads the users document under this same id, so the store is expected to key new
        // users by ANDROID_ID.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        // This is the app's shared view model, so userProperties can still hold another test's
        // user; tests that read it first wait for this device's id.
        viewModel = BlurPhotoApp.billingViewModel!!
        store = UsersPropertiesFireStore(context)
    }

    /**
     * Reads one private field of the stored FsUserCredit by reflection. Source.SERVER makes the
     * value come from the server rather than a local cache, and the !! throws if the document does
     * not exist.
     */
    private fun stored(field: String): Any? = runBlocking {
        FirebaseFirestore.getInstance().collection("users").document(androidId).get(Source.SERVER).await()
            .toObject(FsUserCredit::class.java)!!.let { FsUserCredit::class.java.getDeclaredField(field).apply { isAccessible = true }.get(it) }
    }

    /**
     * single() throws unless the flow emits exactly one value, so each call must answer exactly
     * once.
     */
    private fun createUser() = runBlocking { store.fetchUserFromServer().single() }

    @Test
    fun theFirstFetchCreatesAFreeUserAndSaysSo() {
        // The first fetch reports "no user data found" but creates a free user with 3 credits, 0
        // refills and not rated; a second fetch then returns that user as data.
        assertEquals("no user data found", createUser().message)
        assertEquals(3L, stored("credits"))
        assertEquals(0L, stored("refillCount"))
        assertEquals(false, stored("rated"))
        assertEquals("free", stored("type"))
        assertEquals(3L, (createUser().data as users.UserProperties).credits)
    }

    @Test
    fun aUserCreatedAfterOnboardingIsPremium() {
        // With FirstTimeOpenApp set to false, as after onboarding, a new user is stored as premium
        // instead of free.
        context.getSharedPreferences("FirstTimeSetting", 0).edit().putBoolean("FirstTimeOpenApp", false).commit()
        createUser()
        assertEquals("premium", stored("type"))
    }

    @Test
    fun usingACreditTakesOneOffTheStoredUser() {
        createUser()
        viewModel.subtractOneCredit()
        // Waiting for this device's id skips any user left over from another test; 3 credits minus
        // 1 must give 2 in memory and on the server.
        waitUntil { viewModel.getUserProperties().value?.id == androidId }
        assertEquals(2L, viewModel.getUserProperties().value!!.credits)
        assertEquals(2L, stored("credits"))
    }

    @Test
    fun usingACreditWithoutAUserChangesNothing() {
        // With no user, subtracting must change nothing; waitUntil { true } only runs the looper
        // once, so any posted work has run before the assert.
        viewModel.getUserProperties().value = null
        viewModel.subtractOneCredit()
        waitUntil { true }
        assertNull(viewModel.getUserProperties().value)
    }

    @Test
    fun addingTenCreditsPostsTheNewUser() {
        createUser()
        runBlocking { viewModel.add10Credits() }
        waitUntil { viewModel.getUserProperties().value?.id == androidId }
        // 3 starting credits plus 10 give 13.
        assertEquals(13L, viewModel.getUserProperties().value!!.credits)
        assertEquals(13L, stored("credits"))
    }

    @Test
    fun refillCountIsStored() {
        createUser()
        val answers = runBlocking { store.updateRefillCount(4).toList() }
        // The last answer carries true on success; for a missing user it carries null data and a
        // non-empty message.
        assertEquals(true, answers.last().data)
        assertEquals(4L, stored("refillCount"))
    }

    @Test
    fun refillCountOfAMissingUserFails() {
        val answers = runBlocking { store.updateRefillCount(4).toList() }
        assertNull(answers.last().data)
        assertTrue(answers.last().message!!.isNotEmpty())
    }

    @Test
    fun ratingIsStoredAndPosted() {
        createUser()
        viewModel.setUserRated()
        waitUntil { viewModel.getUserProperties().value?.rated == true }
        assertEquals(true, stored("rated"))
    }

    @Test
    fun premiumStateFollowsTheAccountAndTheSubscription() {
        var premium: Boolean? = null
        viewModel.premiumState.observeForever { premium = it as Boolean? }
        createUser()
        viewModel.fetchUser()
        waitUntil { viewModel.getUserProperties().value?.id == androidId }
        assertEquals(false, premium)

        val purchase = Purchase("""{"productId":"pro","purchaseToken":"token","purchaseState":0,"acknowledged":true}""", "")
        // A handler built with 3 is given an OK query answer holding an owned "pro" purchase,
        // which must turn premium true without any billing connection.
        BillingResponseHandler(viewModel.productBilling, 3)
            .onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), listOf(purchase))
        waitUntil { premium == true }

        // A new ANDROID_ID after onboarding, plus clearing subscriptionPurchases, must drop
        // premium at once; the new account is then created premium, so premium turns true again
        // from the account alone.
        context.getSharedPreferences("FirstTimeSetting", 0).edit().putBoolean("FirstTimeOpenApp", false).commit()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "$androidId-2")
        viewModel.subscriptionPurchases.value = null
        assertFalse(premium!!)
        createUser()
        viewModel.fetchUser()
        waitUntil { premium == true }
    }
}
