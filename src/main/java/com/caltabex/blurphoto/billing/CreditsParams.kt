package com.caltabex.blurphoto.billing

import billingapi.Product
import billingapi.ProductBuilder
import billingapi.ProductQueryParams
import billingbase.BuilderMarker
import billingbase.ProductQueryParamsBuilder
import com.google.common.collect.ImmutableList

// Query parameters for the "creditspack" in-app product.
object CreditsParams : () -> Any {
  /**
   * Builds new parameters on each call. The result is typed as Any, so callers must cast it.
   */
  override fun invoke(): Any {
    val builder = ProductQueryParamsBuilder(null as BuilderMarker?)
    val product: Product = ProductBuilder(0).apply {
      productId = "creditspack"
      // Queried as a one-time purchase, unlike the "pro" subscription.
      productType = "inapp"
    }.build()
    builder.setProductList(ImmutableList.of(product))
    return ProductQueryParams(builder)
  }
}
