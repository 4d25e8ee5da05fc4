/*
 * Small suspend extensions on PaywallService that each push one of its stored values into one of
 * its flows, or pass a purchase on to handlePurchase, so each must be called from a coroutine.
 */
package com.caltabex.blurphoto.billing

import com.android.billingclient.api.Purchase

internal suspend fun PaywallService.emitProProductToCredits() {
  creditsFlow.emit(proProductDetails)
}

internal suspend fun PaywallService.emitWeeklyOfferToSubscription() {
  subscriptionFlow.emit(weeklyOffer)
}

internal suspend fun PaywallService.emitYearlyOfferToAcknowledge() {
  acknowledgeFlow.emit(yearlyOffer)
}

internal suspend fun PaywallService.emitCreditsProductToQueryResult() {
  queryResultFlow.emit(creditsProductDetails)
}

internal suspend fun PaywallService.emitEmptyPurchaseUpdates() {
  purchaseUpdates.emit(emptyList())
}

internal suspend fun PaywallService.handleUpdatedPurchase(purchase: Purchase) {
  handlePurchase(purchase)
}

/**
 * Always emits true; nothing here emits false.
 */
internal suspend fun PaywallService.emitErrorFlag() {
  errorFlow.emit(true)
}

/**
 * A null purchase is emitted unchanged.
 */
internal suspend fun PaywallService.emitSubscriptionPurchase(purchase: Purchase?) {
  subscriptionPurchases.emit(purchase)
}
