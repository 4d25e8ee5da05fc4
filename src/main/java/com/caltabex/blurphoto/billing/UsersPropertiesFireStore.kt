package com.caltabex.blurphoto.billing

import android.content.Context
import android.provider.Settings
import android.util.Log

import com.google.android.gms.internal.measurement.r4_2
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source

import k3.f_2
import k3.n_2
import k3.p_2

import userprofile.UserProfile

import v2.g_2

class UsersPropertiesFireStore(private val context: Context) {
    private val firestore: FirebaseFirestore = g_2
        .b()
        .let { app ->
            app.a()
            val firestore = app.d.a(p_2::class.java)
            b1.a_2.b(firestore, "Firestore component is not present.")

            synchronized(firestore) {
                val firestoreClient: FirebaseFirestore =
                    firestore.a.get("(default)")
                        ?: FirebaseFirestore.b(
                            firestore.c,
                            firestore.b,
                            firestore.d,
                            firestore.e,
                            firestore.f,
                        ).also {
                            firestore.a["(default)"] = it
                        }
                firestoreClient
            }
        }
        .also {
            val settings = n_2()
            val init: n_2.() -> Unit = {}
            settings.init()
            it.c(settings.a())
        }

    fun getAndroidId(): String {
        val androidId: String = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        )

        return androidId
    }

    fun getUserDocument(): DocumentReference {
        return firestore.a().a(getAndroidId())
    }

    suspend fun getUser(): UserProfile {
        val documentResult = getUserDocument().get(Source.DEFAULT)
        val result = r4_2.q(documentResult) as f_2
        val profile = result.b() as FsUserCredit?

        return profile?.let {
            r4_2.M(it)
        } ?: UserProfile(1L, 0L, getAndroidId(), "free", false)
    }

    suspend fun setUserRated(rated: Boolean) {
        val document = getUserDocument()
        Log.d("UsersPropertiesFireStore", "minusOneCredits update")

        try {
            val docName = "rated"

            val result = document.c(rated, docName)
            r4_2.q(result)
        }
        catch (e: Exception) {
            Log.e("UsersPropertiesFireStore", "setUserRated: ")
        }
    }
}
