package com.caltabex.blurphoto.billing

import com.android.billingclient.api.QueryProductDetailsParams
import com.google.common.collect.ImmutableList

// Query parameters for the "creditspack" in-app product.
object CreditsParams : () -> QueryProductDetailsParams {
  /** Builds new parameters on each call. */
  override fun invoke(): QueryProductDetailsParams {
    val builder = QueryProductDetailsParams.newBuilder()
    val product: QueryProductDetailsParams.Product = QueryProductDetailsParams.Product.newBuilder().apply {
      setProductId("creditspack")
      // Queried as a one-time purchase, unlike the "pro" subscription.
      setProductType("inapp")
    }.build()
    builder.setProductList(ImmutableList.of(product))
    return builder.build()
  }
}
