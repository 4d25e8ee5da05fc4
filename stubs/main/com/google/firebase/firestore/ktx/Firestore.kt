// Stand-in for firebase-firestore-ktx (not served): the Kotlin helpers the app calls, over the
// in-memory store in ../FirebaseFirestore.kt.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.PersistentCacheSettings

fun firestoreSettings(init: FirebaseFirestoreSettings.Builder.() -> Unit): FirebaseFirestoreSettings =
    FirebaseFirestoreSettings.Builder().apply(init).build()

fun persistentCacheSettings(init: PersistentCacheSettings.Builder.() -> Unit): PersistentCacheSettings =
    PersistentCacheSettings.newBuilder().apply(init).build()

inline fun <reified T> DocumentSnapshot.toObject(): T? = toObject(T::class.java)
