/*
 * Decrements the credits field of the document keyed by the Android ID by one, then reads the
 * document and emits its user properties, or the exception message on failure.
 */
package com.caltabex.blurphoto.billing

import android.util.Log
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.toObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await
import resource.Resource

internal fun UsersPropertiesFireStore.minusOneCredits(): Flow<Resource<Any>> = flow {
    val ref = usersCollection.document(getAndroidId())
    Log.d("UsersPropertiesFireStore", "minusOneCredits update")
    try {
        // The update is not awaited; the document is read right after it is queued.
        ref.update("credits", FieldValue.increment(-1))
        Log.d("UsersPropertiesFireStore", "minusOneCredits update done, get new")
        val snap = ref.get(com.google.firebase.firestore.Source.DEFAULT).await()
        val fsUserCredit = snap.toObject<FsUserCredit>()
        Log.d("UsersPropertiesFireStore", "minusOneCredits: ${snap.id}, fsUserCredit: $fsUserCredit, metadata: ${snap.metadata}")
        // If the document does not exist, toObject returns null, and the catch turns the resulting
        // exception into an emitted message.
        emit(Resource(fsUserCredit!!.toUserProperties()))
    } catch (e: Exception) {
        emit(Resource(e.localizedMessage ?: ""))
    }
}
