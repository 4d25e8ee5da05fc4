/*
 * Reads the document keyed by the Android ID and emits its user properties when the document
 * exists. A missing document emits nothing, so the flow completes empty; failures emit the
 * exception message.
 */
package com.caltabex.blurphoto.billing

import android.util.Log
import com.google.firebase.firestore.ktx.toObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await
import java.io.IOException
import resource.Resource
import retrofit2.HttpException

internal fun UsersPropertiesFireStore.fetchUserProperties(): Flow<Resource<Any>> = flow {
    try {
        // Source.DEFAULT tries the server and falls back to locally cached data when the server
        // cannot be reached.
        val snap = usersCollection.document(getAndroidId()).get(com.google.firebase.firestore.Source.DEFAULT).await()
        Log.d("UsersPropertiesFireStore", "fetchUserProperties snap shot: ${snap.metadata}")
        if (snap?.exists() == true) {
            Log.d("UsersPropertiesFireStore", "get fs usersProperties: $snap")
            val fsUserCredit = snap?.toObject<FsUserCredit>()
            emit(Resource(fsUserCredit!!.toUserProperties()))
        }
    } catch (e: HttpException) {
        emit(Resource(e.localizedMessage ?: "Unknown Error"))
    } catch (e: IOException) {
        emit(Resource(e.localizedMessage ?: "Check Your Internet Connection"))
    } catch (e: Exception) {
        emit(Resource(e.localizedMessage ?: ""))
    }
}
