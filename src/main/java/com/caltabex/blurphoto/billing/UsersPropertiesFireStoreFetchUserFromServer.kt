/*
 * Reads the user document from the server and emits its user properties; if no document exists, it
 * creates one and emits a message string instead. Every path, failures included, emits one
 * Resource, so collectors must tell a properties value from a message.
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

internal fun UsersPropertiesFireStore.fetchUserFromServer(): Flow<Resource<Any>> = flow {
    try {
        // Source.SERVER skips the local cache, so the read fails instead of returning cached data
        // when the server cannot be reached.
        val snap = getUserDocument().get(com.google.firebase.firestore.Source.SERVER).await()
        Log.d("UsersPropertiesFireStore", "fetchUserFromServer snap shot: ${snap.metadata}, exist: ${snap?.exists()}")
        if (snap?.exists() == true) {
            Log.d("UsersPropertiesFireStore", "fetchUserFromServer: $snap")
            val fsUserCredit = snap?.toObject<FsUserCredit>()
            emit(Resource(fsUserCredit!!.toUserProperties()))
        }else{
            val newUser = FsUserCredit(
                getAndroidId(),
                0,
                3,
                false,
                if (context.getSharedPreferences("FirstTimeSetting", 0).getBoolean("FirstTimeOpenApp", true)) "free" else "premium"
            )
            getUserDocument().set(newUser).await()
            Log.d("UsersPropertiesFireStore", "fetchUserFromServer: Create new user: ${newUser.toString()}, is premium: ${context.getSharedPreferences("FirstTimeSetting", 0).getBoolean("FirstTimeOpenApp", true)}")
            emit(Resource("no user data found"))
        }
    } catch (e: HttpException) {
        emit(Resource(e.localizedMessage ?: "Unknown Error"))
    } catch (e: IOException) {
        emit(Resource(e.localizedMessage ?: "Check Your Internet Connection"))
    } catch (e: Exception) {
        emit(Resource(e.localizedMessage ?: ""))
    }
}
