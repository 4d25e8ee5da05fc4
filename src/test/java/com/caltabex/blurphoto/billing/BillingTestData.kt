/*
 * Builds Play Billing objects for tests from JSON strings, so billing code can be driven without a
 * connected client. billingResult defaults to OK, and the tokens in purchase and proProductDetails
 * are derived from the product or plan id, so tests can compare against them.
 */
package com.caltabex.blurphoto.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

fun billingResult(code: Int = BillingResponseCode.OK): BillingResult =
    BillingResult.newBuilder().setResponseCode(code).build()

/** A purchase as Play hands it over, owned and acknowledged. */
fun purchase(product: String) =
    Purchase("""{"productId":"$product","purchaseToken":"token-$product","purchaseState":0,"acknowledged":true}""", "")

/** The "pro" subscription with a weekly and a yearly plan, as Play describes it. */
fun proProductDetails(): ProductDetails {
    // Each plan's offer token is "offer-" plus its id, for example "offer-weekly".
    fun plan(id: String, price: String) = """{"basePlanId":"$id","offerIdToken":"offer-$id","offerTags":[],
        "pricingPhases":[{"formattedPrice":"$price","priceAmountMicros":1000000,"priceCurrencyCode":"USD",
        "billingPeriod":"P1W","recurrenceMode":1,"billingCycleCount":0}]}"""
    val json = """{"productId":"pro","type":"subs","title":"Pro","name":"Pro","description":"",
        "subscriptionOfferDetails":[${plan("weekly", "$1.99")},${plan("yearly", "$19.99")}]}"""
    // ProductDetails is created through its one-String constructor by reflection, after making
    // that constructor accessible.
    return ProductDetails::class.java.getDeclaredConstructor(String::class.java)
        .apply { isAccessible = true }.newInstance(json)
}
