/*
 * Sorts each purchase update by its first entry. "creditspack" adds credits and emits the list
 * size on creditsFlow, and "pro" emits the size on proFlow. Anything else, including an empty
 * list, emits -1 on both flows.
 */
package com.caltabex.blurphoto.billing

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

class PurchaseCollector(private val viewModel: BillingViewModel) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        handlePurchases(value)
    }
    
    private suspend fun handlePurchases(value: List<String>) {
        Log.d(viewModel.tag, "Purchase result:  $value")
        if (value.firstOrNull() == "creditspack") {
            // This suspends for at least two seconds, which delays the creditsFlow emission.
            viewModel.add10Credits()
            viewModel.creditsFlow.emit(value.size)
        } else if (value.firstOrNull() == "pro") {
            viewModel.proFlow.emit(value.size)
        } else {
            viewModel.creditsFlow.emit(-1)
            viewModel.proFlow.emit(-1)
        }
    }
}
