package com.caltabex.blurphoto

import android.app.Application
import com.caltabex.blurphoto.billing.BillingViewModel
import com.caltabex.blurphoto.billing.UsersPropertiesFireStore
import com.caltabex.blurphoto.repository.GalleryRepository

/** The application: holds the billing view model and the gallery repository for every screen. */
class BlurPhotoApp : Application() {
    val repository by lazy { GalleryRepository(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        billingViewModel = BillingViewModel(this, UsersPropertiesFireStore(this))
    }

    companion object {
        @JvmField
        var instance: BlurPhotoApp? = null

        @JvmField
        var billingViewModel: BillingViewModel? = null
    }
}
