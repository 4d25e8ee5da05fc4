package com.caltabex.blurphoto.api

import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.R
import network.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** The HTTP client and the background-mask service, at the address the app's api_base_url names. */
object ApiClient {
    @JvmField
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    @JvmField
    val service: Lazy<ApiService> = lazy {
        Retrofit.Builder()
            .baseUrl(BlurPhotoApp.instance!!.getString(R.string.api_base_url))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
