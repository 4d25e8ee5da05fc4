/*
 * Writes refillCount into the user document, first emitting an empty Resource, then one holding
 * true after the awaited update, or the exception message if the update fails.
 */
package com.caltabex.blurphoto.billing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await
import java.io.IOException
import resource.Resource
import retrofit2.HttpException

internal fun UsersPropertiesFireStore.updateRefillCount(refillCount: Int): Flow<Resource<Boolean>> = flow {
    emit(Resource())
    try {
        // update changes only this field and fails if the document does not exist.
        getUserDocument().update(hashMapOf("refillCount" to refillCount).toMap()).await()
        emit(Resource(data = true))
    } catch (e: HttpException) {
        emit(Resource(e.localizedMessage ?: "Unknown Error"))
    } catch (e: IOException) {
        emit(Resource(e.localizedMessage ?: "Check Your Internet Connection"))
    } catch (e: Exception) {
        emit(Resource(e.localizedMessage ?: ""))
    }
}
