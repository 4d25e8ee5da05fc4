/*
 * Receives the billing client's connection events. When setup succeeds, it asks the paywall
 * service to refresh purchases.
 */
package userprofile

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.caltabex.blurphoto.billing.PaywallService

/** Follows the billing connection: once it is set up, the service loads products and purchases. */
class UserProfileListener(private val service: PaywallService) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d("UserProfileListener", "onBillingSetupFinished: $billingResult")
        // Any other response code is only logged, and nothing here retries.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            service.refreshPurchases()
        }
    }

    /**
     * A lost connection is logged but not re-established here.
     */
    override fun onBillingServiceDisconnected() {
        Log.d("UserProfileListener", "onBillingServiceDisconnected")
    }
}
