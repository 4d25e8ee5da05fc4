package com.caltabex.blurphoto.billing

/** The base plans of the "pro" subscription that the subscription sheet offers. */
object BillingConstants {
    const val SUBSCRIPTION_WEEK = "weekly"
    const val SUBSCRIPTION_YEAR = "yearly"
}
