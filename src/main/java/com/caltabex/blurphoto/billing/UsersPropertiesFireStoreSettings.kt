/*
 * Builds Firestore settings whose local cache is kept on disk across app restarts.
 */
package com.caltabex.blurphoto.billing

import com.google.firebase.firestore.ktx.firestoreSettings
import com.google.firebase.firestore.ktx.persistentCacheSettings

internal val firestoreSettingsInit = firestoreSettings {
    setLocalCacheSettings(persistentCacheSettings {})
}
