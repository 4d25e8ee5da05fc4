/*
 * Runs Google Play Billing for a "pro" subscription and a "creditspack" one-time product, and
 * reports results to callers through shared flows. The client is built and connected during
 * construction. refreshPurchases then sends product and purchase queries, each answered by a
 * BillingResponseHandler with its own index. subscribe and buyCredits load missing product details
 * on demand and launch the purchase screen. handlePurchase acknowledges a purchased item, consumes
 * credit packs, and always ends by emitting the item's product ids on purchaseUpdates. The flows
 * keep no replay, so only collectors already waiting see a value.
 */
package com.caltabex.blurphoto.billing

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import java.util.ArrayList

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import userprofile.UserProfileListener

class PaywallService(context: Context) {
    /**
     * queryBuyCreditProduct waits on this flow when creditsProductDetails is still null.
     */
    val queryResultFlow = MutableSharedFlow<ProductDetails?>()
    val creditsFlow = MutableSharedFlow<ProductDetails?>()
    /**
     * querySubscriptions waits on this flow for the weekly offer when weeklyOffer is null.
     */
    val subscriptionFlow = MutableSharedFlow<ProductDetails.SubscriptionOfferDetails?>()
    /**
     * querySubscriptionsYearlyPlan waits on this flow for the yearly offer, despite the flow's
     * name.
     */
    val acknowledgeFlow = MutableSharedFlow<ProductDetails.SubscriptionOfferDetails?>()
    val purchaseUpdates = MutableSharedFlow<List<String>>()

    val errorFlow = MutableSharedFlow<Boolean>()

    /** The owned "pro" subscription that the start-up query found. */
    val subscriptionPurchases = MutableSharedFlow<Purchase?>()

    /**
     * Cached details of "pro"; null means not loaded yet, and subscribe then queries them before
     * launching.
     */
    @JvmField internal var proProductDetails: ProductDetails? = null
    @JvmField internal var creditsProductDetails: ProductDetails? = null
    /**
     * subscribe reads these offers; when the needed one is null it calls purchaseFailed and
     * launches nothing.
     */
    @JvmField internal var weeklyOffer: ProductDetails.SubscriptionOfferDetails? = null
    @JvmField internal var yearlyOffer: ProductDetails.SubscriptionOfferDetails? = null

    @JvmField internal val logTag = "PaywallService"
    /**
     * Built once on first use and shared by refreshPurchases and subscribe (creditsParams by
     * buyCredits).
     */
    private val subscriptionParams by lazy { SubscriptionParams() }
    private val creditsParams by lazy { CreditsParams() }

    /**
     * Handler index 0 is the purchases-updated listener. The client is created here, before the
     * init block at the end of the class calls connect, because initializers run in textual order.
     */
    private val billingClient: BillingClient = BillingResponseHandler(this, 0).let { purchasesListener ->
        BillingClient.newBuilder(context)
            .setListener(purchasesListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
    }

    /**
     * Example: a PURCHASED, unacknowledged "creditspack" is acknowledged and then consumed. An
     * already acknowledged or pending purchase is only logged. Either way its product ids are
     * emitted. result is only logged.
     */
    internal suspend fun handlePurchase(purchase: Purchase) {
        Log.d(logTag, "handlePurchase Start")
        var result: BillingResult? = null
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                // Turns the callback API into a suspension point: the callback completes the
                // deferred once and await resumes with its result.
                val deferred = CompletableDeferred<BillingResult>()
                billingClient.acknowledgePurchase(params) { deferred.complete(it) }
                val acknowledgeResult = deferred.await()
                Log.d(
                    logTag,
                    "handlePurchase UnlockAll, response code: ${acknowledgeResult.responseCode}, debug message: ${acknowledgeResult.debugMessage}"
                )
                result = acknowledgeResult
                if (acknowledgeResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(logTag, "handlePurchaseNew: ${purchase.products}")
                    // Credit packs are consumed once acknowledged so they can be bought again.
                    if (purchase.products.contains("creditspack")) {
                        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                        val consumeDeferred = CompletableDeferred<BillingResult>()
                        billingClient.consumeAsync(consumeParams) { consumeResult, _ -> consumeDeferred.complete(consumeResult) }
                        val consumeResult = consumeDeferred.await()
                        // A failed consume leaves result null.
                        result = if (consumeResult.responseCode == BillingClient.BillingResponseCode.OK) consumeResult else null
                    }
                }
            }
            else {
                Log.d(logTag, "handlePurchase: purchase is acknowledged")
            }
        }
        else {
            Log.d(logTag, "handlePurchase: is not purchased!")
        }

        Log.d(logTag, "handlePurchase: $purchase, result: $result")
        // Emits whatever the state was; with no replay, the value reaches only collectors active
        // at this moment.
        purchaseUpdates.emit(purchase.products)
    }


    /**
     * Loads "creditspack" details only if they aren't cached. If the query fails or lacks that id,
     * creditsProductDetails stays null and the !! below throws NullPointerException.
     */
    suspend fun buyCredits(activity: FragmentActivity) {
        Log.d(logTag, "buyCredits: $activity, $creditsProductDetails")

        if (creditsProductDetails == null) {
            val params = creditsParams
            val queryResult = queryProductDetails(params)
            if (queryResult.first.responseCode == BillingClient.BillingResponseCode.OK) {
                creditsProductDetails = queryResult.second.firstOrNull { it.productId == "creditspack" }
            }
        }

        val offerDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
        val productDetails = creditsProductDetails!!
        offerDetailsParamsBuilder.setProductDetails(productDetails)

        val offerDetailsParamsList = listOf(offerDetailsParamsBuilder.build())

        // Create the billing flow parameters.
        val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
        billingFlowParamsBuilder.setProductDetailsParamsList(ArrayList(offerDetailsParamsList))
        val billingFlowParams = billingFlowParamsBuilder.build()

        // Launch the billing flow.
        val billingResult: BillingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        // The result only reports whether the screen could open; the outcome arrives later through
        // the purchases listener.
        Log.d(logTag, "buy credit: result: ${billingResult.responseCode}, ${billingResult.debugMessage}")
    }


    /**
     * An early return keeps a connected client from being restarted. Otherwise the connection
     * starts with UserProfileListener as the state listener.
     */
    fun connect() {
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            return
        }

        val onProfileListener = UserProfileListener(this)
        billingClient.startConnection(onProfileListener)
    }

    /**
     * connect only starts setup and doesn't wait for it, so the four queries below are sent at
     * once. Handlers 1–4 tell the answers apart: subscription details, credit details, SUBS
     * purchases, INAPP purchases.
     */
    fun refreshPurchases() {
        if (billingClient.connectionState != BillingClient.ConnectionState.CONNECTED) {
            connect()
        }
        billingClient.queryProductDetailsAsync(subscriptionParams, BillingResponseHandler(this, 1))
        billingClient.queryProductDetailsAsync(creditsParams, BillingResponseHandler(this, 2))

        val params1 = QueryPurchasesParams.newBuilder()
        params1.setProductType(BillingClient.ProductType.SUBS)
        billingClient.queryPurchasesAsync(
            params1.build(),
            BillingResponseHandler(this, 3)
        )

        val params2 = QueryPurchasesParams.newBuilder()
        params2.setProductType(BillingClient.ProductType.INAPP)
        billingClient.queryPurchasesAsync(
            params2.build(),
            BillingResponseHandler(this, 4)
        )
    }

    /**
     * Returns true only when the SUBS query succeeds and the first purchase listing "pro" is both
     * acknowledged and PURCHASED. handlePurchase then runs in a new Default scope without being
     * awaited. Because the purchase is already acknowledged, it only logs and emits the product
     * ids, possibly after this returns.
     */
    suspend fun queryPurchaseSync(): Boolean {
        val params = QueryPurchasesParams.newBuilder()
        params.setProductType(BillingClient.ProductType.SUBS)
        val deferred = CompletableDeferred<Pair<BillingResult, List<Purchase>>>()
        billingClient.queryPurchasesAsync(params.build()) { billingResult, list -> deferred.complete(billingResult to list) }
        val queryResult = deferred.await()
        if (queryResult.first.responseCode == BillingClient.BillingResponseCode.OK) {
            val poChecking = queryResult.second.firstOrNull { purchase -> purchase.products.contains("pro") }
            if (poChecking != null && poChecking.isAcknowledged && poChecking.purchaseState == Purchase.PurchaseState.PURCHASED) {
                CoroutineScope(Dispatchers.Default).launch {
                    handlePurchase(poChecking)
                }

                return true
            }
        }

        return false
    }

    suspend fun subscribe(activity: FragmentActivity, subType: String) {
        // Only the product details are reloaded here; the weekly and yearly offers come from the
        // cached fields.
        fun needLoadData(): Boolean {
            return proProductDetails == null
        }

        if (needLoadData()) {
            val params = subscriptionParams
            val queryResult = queryProductDetails(params)
            if (queryResult.first.responseCode == BillingClient.BillingResponseCode.OK) {
                proProductDetails = queryResult.second.firstOrNull { it.productId == "pro" }
            }
        }

        // Only SUBSCRIPTION_WEEK and SUBSCRIPTION_YEAR can buy; any other subType, or a missing
        // offer, returns through purchaseFailed.
        val offer = when(subType) {
            // Without the offer nothing is bought: hand on the failure as the purchase listener does.
            BillingConstants.SUBSCRIPTION_WEEK -> {
                weeklyOffer ?: return purchaseFailed()
            }
            BillingConstants.SUBSCRIPTION_YEAR -> {
                yearlyOffer ?: return purchaseFailed()
            }
            else -> {
                return purchaseFailed()
            }
        }

        val offerDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
        // Throws NullPointerException when the query above failed or returned no "pro".
        val productDetails = proProductDetails!!
        offerDetailsParamsBuilder.setProductDetails(productDetails)

        // Play needs a subscription offer token; an empty or null token stops here with
        // IllegalArgumentException before the flow is launched.
        offer.offerToken.let { offerToken: String? ->
            if (TextUtils.isEmpty(offerToken)) {
                throw IllegalArgumentException("offerToken can not be empty")
            }
            offerDetailsParamsBuilder.setOfferToken(offerToken!!)
        }

        val offerDetailsParamsList = listOf(offerDetailsParamsBuilder.build())

        // Create the billing flow parameters.
        val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
        billingFlowParamsBuilder.setProductDetailsParamsList(ArrayList(offerDetailsParamsList))
        val billingFlowParams = billingFlowParamsBuilder.build()

        // Launch the billing flow.
        val billingResult: BillingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        Log.d(logTag, "subscribe: result: ${billingResult.responseCode}, ${billingResult.debugMessage}")
    }

    /** Asks Play for the products of [params] and waits for its answer. */
    private suspend fun queryProductDetails(params: QueryProductDetailsParams): Pair<BillingResult, List<ProductDetails>> {
        // Same callback-to-suspend bridge as in handlePurchase; a query that never answers keeps
        // the caller suspended.
        val deferred = CompletableDeferred<Pair<BillingResult, List<ProductDetails>>>()
        billingClient.queryProductDetailsAsync(params) { billingResult, list -> deferred.complete(billingResult to list) }
        return deferred.await()
    }

    /** Hands on a purchase that could not start, as the purchase listener's failure branch does. */
    private fun purchaseFailed() {
        // Fire-and-forget: the caller returns at once and the emission happens later on
        // Dispatchers.Default.
        CoroutineScope(Dispatchers.Default).launch { emitEmptyPurchaseUpdates() }
    }

    /** The weekly offer of "pro", or the next one the product query hands on. */
    suspend fun querySubscriptions() = weeklyOffer ?: subscriptionFlow.first()

    /** The yearly offer of "pro", or the next one the product query hands on. */
    suspend fun querySubscriptionsYearlyPlan() = yearlyOffer ?: acknowledgeFlow.first()

    /** The "creditspack" product, or the next one the product query hands on. */
    suspend fun queryBuyCreditProduct() = creditsProductDetails ?: queryResultFlow.first()

    init {
        connect()
    }
}
