/*
 * Keeps the user's properties and the billing product details in LiveData, fed by the user store
 * and a PaywallService. Construction starts two collectors. One hands each purchase update to
 * PurchaseCollector, and the other copies subscription purchases into LiveData. premiumState
 * combines the user and the latest subscription purchase. The credit, rating and fetch methods
 * each post the refreshed UserProperties back into the same userProperties LiveData, so every
 * observer sees the latest store answer.
 */
package com.caltabex.blurphoto.billing

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.caltabex.blurphoto.viewmodel.Combine2LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch
import resource.Resource
import users.UserProperties

class BillingViewModel(
    private val application: Application,
    private val store: UsersPropertiesFireStore,
) : AndroidViewModel(application) {
    /**
     * The init collectors run here rather than in viewModelScope, so clearing the ViewModel does
     * not stop them.
     */
    private val scope: CoroutineScope = GlobalScope
    val tag = "AppViewModel"
    val productBilling = PaywallService(application.applicationContext)

    /**
     * Renaming the generated getter keeps it from clashing on the JVM with the explicit
     * getUserProperties() below.
     */
    @get:JvmName("userPropertiesData")
    private val userProperties by lazy {
        MutableLiveData<UserProperties>()
    }
    val subscriptionProductDetails by lazy {
        MutableLiveData<ProductDetails.SubscriptionOfferDetails?>()
    }
    val subscriptionWeeklyProductDetails by lazy {
        MutableLiveData<ProductDetails.SubscriptionOfferDetails?>()
    }
    val subscriptionYearlyProductDetails by lazy {
        MutableLiveData<ProductDetails.SubscriptionOfferDetails?>()
    }
    val buyCreditProductDetails by lazy {
        MutableLiveData<ProductDetails?>()
    }
    val subscriptionPurchases by lazy {
        MutableLiveData<Purchase?>()
    }
    fun getUserProperties(): MutableLiveData<UserProperties> {
        return userProperties
    }

    /**
     * With replay 0 and no buffer, a value emitted while nothing collects is dropped.
     */
    val creditsFlow = MutableSharedFlow<Int>(0)
    val proFlow = MutableSharedFlow<Int>(0)


    /**
     * The result is null while user properties are null. Otherwise a PURCHASED subscription with
     * accountType "free" gives true, as does "premium" with no purchase.
     */
    val premiumState = Combine2LiveData(
        getUserProperties(),
        subscriptionPurchases,
    ) { userProperties: UserProperties?, purchase: Purchase? ->
        userProperties?.let {
            val isSubscribed = purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
            isSubscribed || userProperties.accountType == "premium"
        }
    }

    init {
        scope.launch {
            // The collector handles updates one at a time, so a credit pack holds back later
            // updates until add10Credits returns.
            productBilling.purchaseUpdates.collect(PurchaseCollector(this@BillingViewModel))
        }
        scope.launch {
            productBilling.subscriptionPurchases.collect {
                subscriptionPurchases.postValue(it)
            }
        }
    }

    suspend fun add10Credits() {
        Log.d(tag, "subtractOneCredit")
        // This is launched as its own job so it can be cancelled after the wait while this
        // function goes on.
        val timeoutJob = viewModelScope.launch {
            store.add10Credits().collect { result ->
                (result.data as? UserProperties)?.let(userProperties::postValue)
            }
        }

        // The call always waits the full 2000 ms, even when the store answers at once.
        delay(2000)
        // Still running after the wait: give up on it and reload the user instead
        if (timeoutJob.isActive) {
            timeoutJob.cancel("Timeout")
            // collectLatest suspends until the fetch flow completes, so the caller resumes only
            // after the reload.
            store.fetchUserProperties().collectLatest {
                if (it.data == null) {
                    Log.d(tag, "user is null")
                } else {
                    userProperties.postValue(it.data as UserProperties)
                }
            }
        }
    }

    /** Whether the user is premium or has an active subscription. */
    suspend fun checkPro(): Boolean {
        val user = store.getUser()
        Log.d(tag, "checkPro: user: $user")
        val isSubscribed: Boolean = productBilling.queryPurchaseSync()
        Log.d(tag, "checkPro: is subscribed: $isSubscribed")
        // The user is posted before the result is returned, so observers refresh even when the
        // caller ignores the Boolean.
        userProperties.postValue(user)
        return user.accountType == "premium" || isSubscribed
    }

    // Observe user
    fun observeUser() = channelFlow<Resource<Any>> {
        // The flow is cold, so each new collector starts its own server fetch.
        return@channelFlow store.fetchUserFromServer()
            .collect {
                trySend(it)
            }
    }

    fun fetchProducts() {
        // The three queries below run concurrently, and each posts its own LiveData when its
        // answer arrives, in no fixed order.
        productBilling.connect()
        
        viewModelScope.launch {
            subscriptionProductDetails.postValue(productBilling.querySubscriptions())
        }
        
        viewModelScope.launch {
            subscriptionYearlyProductDetails.postValue(productBilling.querySubscriptionsYearlyPlan())
        }
        
        viewModelScope.launch {
            buyCreditProductDetails.postValue(productBilling.queryBuyCreditProduct())
        }
    }

    fun fetchUser() {
        viewModelScope.launch {
            userProperties.postValue(
                store.fetchUserFromServer().single().user().getOrElse {
                    Log.d(tag, "User is null")
                    return@launch
                }
            )
        }
    }

    fun setUserRated() {
        viewModelScope.launch {
            // A failure is only logged and leaves userProperties as it was.
            store.setUserRated(true)
                .fold(
                    onSuccess = {
                        Log.d(tag, "setUserRated: Success")
                        userProperties.postValue(it)
                    },
                    onFailure = {
                        Log.d(tag, "setUserRated: $it")
                    }
                )
        }
    }

    fun subtractOneCredit() {
        viewModelScope.launch {
            // The store answer is turned into a Result through user(), so a missing user becomes a
            // failure carrying the store's message.
            store.minusOneCredits().single().user()
                .fold(
                    onSuccess = {
                        Log.d(tag, "subtractOneCredit: Success")
                        userProperties.postValue(it)
                    },
                    onFailure = {
                        Log.d(tag, "subtractOneCredit: $it")
                    }
                )
        }
    }
}

/** The user a store answer carries, or the failure its message tells. */
private fun Resource<Any>.user(): Result<UserProperties> =
    (data as? UserProperties)?.let { Result.success(it) } ?: Result.failure(Exception(message))
