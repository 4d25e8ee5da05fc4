/*
 * Keeps one Firestore document per device, identified by the device's ANDROID_ID, in the "users"
 * collection. getUser reads it and maps it through FsUserCredit, falling back to a default profile
 * when no document exists. setUserRated writes the "rated" field and answers with a fresh getUser
 * read, wrapping any error in a Result.
 */
package com.caltabex.blurphoto.billing

import android.content.Context
import android.provider.Settings
import android.util.Log

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.ktx.toObject

import kotlinx.coroutines.tasks.await

import users.UserProperties

class UsersPropertiesFireStore(val context: Context) {
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
        .also {
            // Firestore accepts settings only before the instance is first used, so they are
            // applied as the instance is obtained.
            it.firestoreSettings = firestoreSettingsInit
        }

    /** One document per device, named by its ANDROID_ID. */
    val usersCollection: CollectionReference
        get() = firestore.collection("users")

    fun getAndroidId(): String {
        val androidId: String = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        )

        return androidId
    }

    /**
     * Each call rebuilds the reference from the current ANDROID_ID; no reference is cached.
     */
    fun getUserDocument(): DocumentReference {
        return usersCollection.document(getAndroidId())
    }

    suspend fun getUser(): UserProperties {
        // Source.DEFAULT asks the server and falls back to the local cache when offline.
        val documentResult = getUserDocument().get(Source.DEFAULT)
        val result = documentResult.await()
        // toObject gives null when the document doesn't exist, which selects the default profile
        // below.
        val profile = result.toObject<FsUserCredit>()

        return profile?.let {
            it.toUserProperties()
        } ?: UserProperties(1L, 0L, getAndroidId(), "free", false)
    }

    suspend fun setUserRated(rated: Boolean): Result<UserProperties> {
        val document = getUserDocument()
        Log.d("UsersPropertiesFireStore", "minusOneCredits update")

        try {
            val docName = "rated"

            // update changes only "rated" and fails when the document doesn't exist yet, which
            // ends in Result.failure.
            val result = document.update(docName, rated)
            result.await()
            // Re-reads the whole profile so the caller gets the stored values after the write.
            return Result.success(getUser())
        }
        catch (e: Exception) {
            Log.e("UsersPropertiesFireStore", "setUserRated: ")
            return Result.failure(e)
        }
    }
}
