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
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import users.UserProperties

class BillingViewModel(
    private val application: Application,
    private val store: UsersPropertiesFireStore,
) : AndroidViewModel(application) {
    private val scope: CoroutineScope = GlobalScope
    val tag = "AppViewModel"
    val productBilling = PaywallService(application.applicationContext)

    private val userProperties by lazy {
        MutableLiveData<UserProperties>()
    }
    val subscriptionProductDetails by lazy {
        MutableLiveData<SubscriptionProductDetails?>()
    }
    val subscriptionWeeklyProductDetails by lazy {
        MutableLiveData<SubscriptionProductDetails?>()
    }
    val subscriptionYearlyProductDetails by lazy {
        MutableLiveData<SubscriptionProductDetails?>()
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

    val creditsFlow = MutableSharedFlow<Int>(0)
    val proFlow = MutableSharedFlow<Int>(0)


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
            productBilling.purchaseResults.collect(PurchaseCollector(this@BillingViewModel))
        }
        scope.launch {
            productBilling.subscriptionPurchases.collect {
                subscriptionPurchases.postValue(it)
            }
        }
    }

    suspend fun add10Credits() {
        Log.d(tag, "subtractOneCredit")
        val timeoutJob = viewModelScope.launch {
            userProperties.value?.add10Credits()
        }

        delay(2000)
        // Still running after the wait: give up on it and reload the user instead
        if (timeoutJob.isActive) {
            timeoutJob.cancel("Timeout")
            store.fetchUserProperties().collectLatest {
                if (it == null) {
                    Log.d(tag, "user is null")
                } else {
                    userProperties.postValue(it as UserProperties)
                }
            }
        }
    }

    /** Whether the user is premium or has an active subscription. */
    suspend fun checkPro(): Boolean {
        val user = store.loadUserProperties()
        Log.d(tag, "checkPro: user: $user")
        val isSubscribed: Boolean = productBilling.queryPurchaseSync()
        Log.d(tag, "checkPro: is subscribed: $isSubscribed")
        userProperties.postValue(user)
        return user.accountType == "premium" || isSubscribed
    }

    // Observe user
    fun observeUser() = channelFlow<UserProperties?> {
        return@channelFlow store.observeUserProperties()
            .collect {
                trySend(it)
            }
    }

    fun fetchProducts() {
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
                store.fetchOrCreateUserProperties().getOrElse {
                    Log.d(tag, "User is null")
                    return@launch
                }
            )
        }
    }

    fun setUserRated() {
        viewModelScope.launch {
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
            store.subtractOneCredit()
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
