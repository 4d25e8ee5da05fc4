/*
 * Calls the purchase listener directly and checks what reaches the view model's proFlow and
 * creditsFlow, and which product details the shared productBilling service keeps. Each flow is
 * collected on Dispatchers.Default. Tests wait until the collector is subscribed before firing, so
 * no emission is sent while nobody listens.
 */
package com.caltabex.blurphoto.billing

import android.provider.Settings
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.waitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PaywallServiceTest {
    private val viewModel = BlurPhotoApp.billingViewModel!!
    private val service = viewModel.productBilling
    private val listener = BillingResponseHandler(service, 0)

    /**
     * Returns the live list the collector appends to, so later checks see values that arrive after
     * this returns.
     */
    private fun record(flow: MutableSharedFlow<Int>): List<Int> {
        val seen = CopyOnWriteArrayList<Int>()
        CoroutineScope(Dispatchers.Default).launch { flow.collect { seen += it } }
        waitUntil { flow.subscriptionCount.value > 0 }
        return seen
    }

    @Test
    fun aProPurchaseReachesTheSheet() {
        val pro = record(viewModel.proFlow)
        // A successful "pro" purchase sends 1 on proFlow.
        listener.onPurchasesUpdated(billingResult(), listOf(purchase("pro")))
        waitUntil { pro == listOf(1) }
    }

    @Test
    fun aCreditPackAddsTenCredits() {
        val app = RuntimeEnvironment.getApplication()
        // A fresh ANDROID_ID and a first fetch create a user with 3 credits, so the pack must
        // bring it to 13.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-" + System.nanoTime())
        kotlinx.coroutines.runBlocking { UsersPropertiesFireStore(app).fetchUserFromServer().collect {} }
        val credits = record(viewModel.creditsFlow)

        listener.onPurchasesUpdated(billingResult(), listOf(purchase("creditspack")))
        waitUntil { credits == listOf(1) }
        waitUntil { viewModel.getUserProperties().value?.credits == 13L }
    }

    @Test
    fun aFailedPurchaseAnswersMinusOneToBoth() {
        val pro = record(viewModel.proFlow)
        val credits = record(viewModel.creditsFlow)
        // A cancelled purchase with a null list sends -1 on both flows.
        listener.onPurchasesUpdated(billingResult(BillingResponseCode.USER_CANCELED), null)
        waitUntil { pro == listOf(-1) && credits == listOf(-1) }
    }

    @Test
    fun productQueriesKeepTheProPlansAndTheCreditPack() {
        // A handler built with 1 keeps the weekly and yearly offer tokens from the pro details.
        // With 2, a list holding only "pro" leaves creditsProductDetails null.
        BillingResponseHandler(service, 1).onProductDetailsResponse(billingResult(), listOf(proProductDetails()))
        assertEquals("offer-weekly", service.weeklyOffer!!.offerToken)
        assertEquals("offer-yearly", service.yearlyOffer!!.offerToken)

        BillingResponseHandler(service, 2).onProductDetailsResponse(billingResult(), listOf(proProductDetails()))
        assertEquals(null, service.creditsProductDetails)
    }
}
