/*
 * Adds 10 to the user document's credits and emits the re-read user properties as one Resource, or
 * the exception message on any failure.
 */
package com.caltabex.blurphoto.billing

import android.util.Log
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.toObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await
import resource.Resource

internal fun UsersPropertiesFireStore.add10Credits(): Flow<Resource<Any>> = flow {
    val ref = getUserDocument()
    Log.d("UsersPropertiesFireStore", "minusOneCredits update")
    try {
        // The increment is applied atomically to the stored value and is awaited, so the read
        // below sees the new count.
        ref.update("credits", FieldValue.increment(10))
            .await()
        Log.d("UsersPropertiesFireStore", "minusOneCredits update done, get new")
        val snap = ref.get(com.google.firebase.firestore.Source.DEFAULT).await()
        val fsUserCredit = snap.toObject<FsUserCredit>()
        Log.d("UsersPropertiesFireStore", "add10Credits: ${snap.id}, fsUserCredit: $fsUserCredit, metadata: ${snap.metadata}")
        // If the document does not exist, toObject returns null, and the resulting exception is
        // handled by the catch.
        emit(Resource(fsUserCredit!!.toUserProperties()))
    } catch (e: Exception) {
        emit(Resource(e.localizedMessage ?: ""))
    }
}
