package com.caltabex.blurphoto.billing

import app.job.c0_2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.support.v4.media.h_2
import android.support.v4.media.m_2
import android.text.TextUtils
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.gms.internal.measurement.r4_2
import com.google.android.gms.internal.play_billing.g_2

import app.support2.b
import app.support2.e0_2
import app.support2.f0_2
import app.support2.h0_2
import app.support2.j_2
import app.support2.k_2
import app.support2.l_2
import app.support2.p_2
import app.support2.q_2
import app.support2.s_2
import app.support2.u_2
import app.support2.z_2

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import userprofile.UserProfileListener

class PaywallService(context: Context) {
    val queryResultFlow = h4_2.b(0, null, 7)
    val creditsFlow = h4_2.b(0, null, 7)
    val subscriptionFlow = h4_2.b(0, null, 7)
    val acknowledgeFlow = h4_2.b(0, null, 7)
    val purchaseUpdates = h4_2.b(0, null, 7)

    val errorFlow = h4_2.b(0, null, 7)

    private var proProductDetails: q_2? = null
    private var creditsProductDetails: q_2? = null
    private var weeklyOffer: p_2? = null
    private var yearlyOffer: p_2? = null

    private val logTag = "PaywallService"
    private val subscriptionParams by lazy { businessOfferQueryProduct() }
    private val creditsParams by lazy { creditsQueryProduct() }

    private val billingClient: b = BillingResponseHandler(this, 0).let { purchasesListener ->
        val pendingPurchasesParams = l_2(true)
        if (!pendingPurchasesParams.a) {
            throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
        }
        b(pendingPurchasesParams, context, purchasesListener)
    }

    private suspend fun handlePurchase(purchase: Purchase) {
        Log.d(logTag, "handlePurchase Start")
        var result: j_2? = null
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.c.optBoolean("acknowledged", true)) {
                val token = purchase.c.optString("token", purchase.c.optString("purchaseToken"))
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val params = e.a_2(1)
                params.p = token
                val deferred = y3.a_2.g()
                val listener = e.c_2(deferred)
                if (!billingClient.a()) {
                    val billingResult = h0_2.j
                    billingClient.j(f0_2.a(2, 3, billingResult))
                    deferred.T(billingResult)
                } else if (TextUtils.isEmpty(params.b())) {
                    g_2.f("BillingClient", "Please provide a valid purchase token.")
                    val billingResult = h0_2.g
                    billingClient.j(f0_2.a(26, 3, billingResult))
                    deferred.T(billingResult)
                } else if (!billingClient.l) {
                    val billingResult = h0_2.b
                    billingClient.j(f0_2.a(27, 3, billingResult))
                    deferred.T(billingResult)
                } else if (billingClient.i(
                        z_2(billingClient, params, listener, 4),
                        30000L,
                        android.support.v4.media.i_2(billingClient, listener, 4),
                        billingClient.e()
                    ) == null
                ) {
                    val billingResult = billingClient.g()
                    billingClient.j(f0_2.a(25, 3, billingResult))
                    deferred.T(billingResult)
                }
                val acknowledgeResult = deferred.S() as j_2
                Log.d(
                    logTag,
                    "handlePurchase UnlockAll, response code: ${acknowledgeResult.a}, debug message: ${acknowledgeResult.b}"
                )
                result = acknowledgeResult
                if (acknowledgeResult.a == 0) {
                    Log.d(logTag, "handlePurchaseNew: ${purchase.products}")
                    // Credit packs are consumed once acknowledged so they can be bought again.
                    if (purchase.products.contains("creditspack")) {
                        val consumeToken = purchase.c.optString("token", purchase.c.optString("purchaseToken"))
                            ?: throw IllegalArgumentException("Purchase token must be set")
                        val consumeParams = e.a_2(3)
                        consumeParams.p = consumeToken
                        val consumeDeferred = y3.a_2.g()
                        val consumeListener = e.c_2(consumeDeferred)
                        if (!billingClient.a()) {
                            val billingResult = h0_2.j
                            billingClient.j(f0_2.a(2, 4, billingResult))
                            consumeListener.c(billingResult, consumeParams.b())
                        } else if (billingClient.i(
                                z_2(billingClient, consumeParams, consumeListener, 0),
                                30000L,
                                h_2(billingClient, consumeListener, consumeParams, 1),
                                billingClient.e()
                            ) == null
                        ) {
                            val billingResult = billingClient.g()
                            billingClient.j(f0_2.a(25, 4, billingResult))
                            consumeListener.c(billingResult, consumeParams.b())
                        }
                        val consumeResult = consumeDeferred.S() as k_2
                        result = if (consumeResult.a.a == 0) consumeResult.a else null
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
        purchaseUpdates.emit(purchase.products)
    }


    suspend fun buyCredits(activity: FragmentActivity) {
        Log.d(logTag, "buyCredits: $activity, $creditsProductDetails")

        if (creditsProductDetails == null) {
            val params = creditsParams
            val deferred = y3.a_2.g()
            billingClient.c(params, e.c_2(deferred))
            val queryResult = deferred.S() as s_2
            if (queryResult.a.a == 0) {
                creditsProductDetails = queryResult.b?.firstOrNull { it.c == "creditspack" }
            }
        }

        val offerDetailsParamsBuilder = m_2(null as a4.d_2?)
        val productDetails = creditsProductDetails!!
        offerDetailsParamsBuilder.p = productDetails

        productDetails.a()?.let { offer ->
            offer.b?.let {
                offerDetailsParamsBuilder.q = it
            }
        }

        val offerDetailsParamsList = r4_2.B(offerDetailsParamsBuilder.m())

        // Create the billing flow parameters.
        val billingFlowParamsBuilder = e.d_2()
        billingFlowParamsBuilder.r = ArrayList(offerDetailsParamsList)
        val billingFlowParams = billingFlowParamsBuilder.a()

        // Launch the billing flow.
        val billingResult: j_2 = billingClient.b(activity, billingFlowParams)
        Log.d(logTag, "buy credit: result: ${billingResult.a}, ${billingResult.b}")
    }


    fun connect() {
        if (billingClient.a == 2) {
            return
        }

        val onProfileListener = UserProfileListener(this)
        if (billingClient.a()) {
            g_2.e("BillingClient", "Service connection is valid. No need to re-initialize.")
            billingClient.k(f0_2.b(6))
            onProfileListener.a(h0_2.i)
            return
        } else if (billingClient.a == 1) {
            g_2.f("BillingClient", "Client is already in the process of connecting to billing service.")
            billingClient.j(f0_2.a(37, 6, h0_2.d))
            onProfileListener.a(h0_2.d)
            return
        } else if (billingClient.a == 3) {
            g_2.f(
                "BillingClient",
                "Client was already closed and can't be reused. Please create another instance."
            )
            billingClient.j(f0_2.a(38, 6, h0_2.j))
            onProfileListener.a(h0_2.j)
            return
        }

        billingClient.a = 1
        g_2.e("BillingClient", "Starting in-app billing setup.")
        billingClient.h = e0_2(billingClient, onProfileListener)
        var response = 1
        val billingServiceIntent =
            Intent("com.android.vending.billing.InAppBillingService.BIND")
        billingServiceIntent.setPackage("com.android.vending")
        val intentServices =
            billingClient.e_3.packageManager.queryIntentServices(billingServiceIntent, 0)
        if (intentServices == null || intentServices.isEmpty()) {
            response = 41
        } else {
            val resolveInfo = intentServices[0]
            val serviceInfo = resolveInfo.serviceInfo
            if (serviceInfo != null) {
                val packageName = serviceInfo.packageName
                val className = serviceInfo.name
                if (packageName == null || className == null || "com.android.vending" != packageName) {
                    g_2.f("BillingClient", "The device doesn't have valid Play Store.")
                    response = 40
                } else {
                    val component = ComponentName(packageName, className)
                    val explicitServiceIntent = Intent(billingServiceIntent)
                    explicitServiceIntent.component = component
                    explicitServiceIntent.putExtra(
                        "playBillingLibraryVersion",
                        billingClient.b
                    )
                    if (billingClient.e_3.bindService(
                            explicitServiceIntent,
                            billingClient.h,
                            1
                        )
                    ) {
                        g_2.e("BillingClient", "Service was bonded successfully.")
                        return
                    }
                    g_2.f("BillingClient", "Connection to Billing service is blocked.")
                    response = 39
                }
            }
        }
        billingClient.a = 0
        g_2.e("BillingClient", "Billing service unavailable on device.")
        billingClient.j(f0_2.a(response, 6, h0_2.c))
        onProfileListener.a(h0_2.c)
    }

    fun refreshPurchases() {
        if (billingClient.a != 2) {
            connect()
        }
        billingClient.c(subscriptionParams, BillingResponseHandler(this, 1))
        billingClient.c(creditsParams, BillingResponseHandler(this, 2))

        val params1 = e.a_2(4)
        params1.p = "subs"
        billingClient.d(
            params1.a(),
            BillingResponseHandler(this, 3)
        )

        val params2 = e.a_2(4)
        params2.p = "inapp"
        billingClient.d(
            params2.a(),
            BillingResponseHandler(this, 4)
        )
    }

    suspend fun queryPurchaseSync(): Boolean {
        val params = e.a_2(4)
        params.p = "subs"
        val deferred = y3.a_2.g()
        billingClient.d(params.a(), e.c_2(deferred))
        val queryResult = deferred.S() as u_2
        if (queryResult.a.a == 0) {
            val poChecking = queryResult.b.firstOrNull { purchase -> purchase.products.contains("pro") }
            if (poChecking != null && poChecking.c.optBoolean("acknowledged", true) && poChecking.purchaseState == Purchase.PurchaseState.PURCHASED) {
                CoroutineScope(c0_2.a).launch {
                    handlePurchase(poChecking)
                }

                return true
            }
        }

        return false
    }

    suspend fun subscribe(activity: FragmentActivity, subType: String) {
        fun needLoadData(): Boolean {
            return proProductDetails == null
        }

        if (needLoadData()) {
            val params = subscriptionParams
            val deferred = y3.a_2.g()
            billingClient.c(params, e.c_2(deferred))
            val queryResult = deferred.S() as s_2
            if (queryResult.a.a == 0) {
                proProductDetails = queryResult.b?.firstOrNull { it.c == "pro" }
            }
        }

        val offer = when(subType) {
            "weekly" -> {
                weeklyOffer ?: return
            }
            "yearly" -> {
                yearlyOffer ?: return
            }
            else -> {
                return
            }
        }

        val offerDetailsParamsBuilder = m_2(null as a4.d_2?)
        val productDetails = proProductDetails!!
        offerDetailsParamsBuilder.p = productDetails

        productDetails.a()?.let { offer ->
            offer.b?.let {
                offerDetailsParamsBuilder.q = it
            }
        }

        offer.b.let { offerToken: String? ->
            if (TextUtils.isEmpty(offerToken)) {
                throw IllegalArgumentException("offerToken can not be empty")
            }
            offerDetailsParamsBuilder.q = offerToken!!
        }

        val offerDetailsParamsList = r4_2.B(offerDetailsParamsBuilder.m())

        // Create the billing flow parameters.
        val billingFlowParamsBuilder = e.d_2()
        billingFlowParamsBuilder.r = ArrayList(offerDetailsParamsList)
        val billingFlowParams = billingFlowParamsBuilder.a()

        // Launch the billing flow.
        val billingResult: j_2 = billingClient.b(activity, billingFlowParams)
        Log.d(logTag, "subscribe: result: ${billingResult.a}, ${billingResult.b}")
    }

    init {
        connect()
    }
}
