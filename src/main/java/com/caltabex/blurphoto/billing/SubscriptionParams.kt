package com.caltabex.blurphoto.billing

import com.android.billingclient.api.QueryProductDetailsParams
import com.google.common.collect.ImmutableList

// Query parameters for the "pro" subscription product.
object SubscriptionParams : () -> QueryProductDetailsParams {
  /** Builds new parameters on each call. */
  override fun invoke(): QueryProductDetailsParams {
    val builder = QueryProductDetailsParams.newBuilder()
    val product: QueryProductDetailsParams.Product = QueryProductDetailsParams.Product.newBuilder().apply {
      setProductId("pro")
      // Queried as a subscription, unlike the in-app "creditspack".
      setProductType("subs")
    }.build()
    builder.setProductList(ImmutableList.of(product))
    return builder.build()
  }
}
