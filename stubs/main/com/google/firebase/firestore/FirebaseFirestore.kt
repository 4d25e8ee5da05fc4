// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served): a small
// in-memory document store behind the public API the app calls. Documents live in this process,
// one map of fields per path; writes complete at once. Tasks are the real play-services-tasks ones.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    internal val documents = HashMap<String, MutableMap<String, Any?>>()
    /**
     * This stub only holds the settings; its cache settings have no effect here, unlike
     * Firestore's local cache.
     */
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    /**
     * This stub ignores source and reads every document from the in-memory map, whereas Firestore
     * reads from the server or the cache that source names.
     */
    fun get(source: Source): Task<DocumentSnapshot> = synchronized(firestore) {
        Tasks.forResult(DocumentSnapshot(id, firestore.documents[path]?.let { HashMap(it) }))
    }

    /** Replaces the document with the fields of [data], a map or an object with plain fields. */
    fun set(data: Any): Task<Void> = synchronized(firestore) {
        firestore.documents[path] = toFields(data)
        Tasks.forResult(null)
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> {
        val fields = mutableMapOf(field to value)
        for (i in moreFieldsAndValues.indices step 2) {
            fields[moreFieldsAndValues[i] as String] = moreFieldsAndValues[i + 1]
        }
        return update(fields)
    }

    /** Fails, as Firestore does, when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> = synchronized(firestore) {
        val document = firestore.documents[path]
            ?: return Tasks.forException(FirebaseFirestoreException("No document to update: $path"))
        for ((field, value) in data) {
            document[field] = when (value) {
                is FieldValue.Increment -> {
                    val current = document[field] as? Number ?: 0L
                    if (value.by is Double || current is Double) current.toDouble() + value.by.toDouble()
                    else current.toLong() + value.by.toLong()
                }
                else -> storedValue(value)
            }
        }
        Tasks.forResult(null)
    }

    private fun toFields(data: Any): MutableMap<String, Any?> {
        if (data is Map<*, *>) return data.entries.associate { it.key as String to storedValue(it.value) }.toMutableMap()
        val fields = HashMap<String, Any?>()
        // Stores only this class's own non-static fields, private ones included and inherited ones
        // left out, whereas Firestore maps public getters and fields, inherited ones included.
        for (field in data.javaClass.declaredFields) {
            if (java.lang.reflect.Modifier.isStatic(field.modifiers)) continue
            field.isAccessible = true
            fields[field.name] = storedValue(field.get(data))
        }
        return fields
    }

    private fun storedValue(value: Any?): Any? = when (value) {
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        else -> value
    }
}

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    val metadata = SnapshotMetadata()

    fun exists() = fields != null

    /** Fills a new [valueType] (it needs a no-argument constructor) from the document's fields. */
    fun <T> toObject(valueType: Class<T>): T? {
        val fields = fields ?: return null
        val value = valueType.getDeclaredConstructor().newInstance()
        for (field in valueType.declaredFields) {
            if (java.lang.reflect.Modifier.isStatic(field.modifiers) || !fields.containsKey(field.name)) continue
            field.isAccessible = true
            val stored = fields[field.name]
            field.set(value, when {
                stored is Number && (field.type == Int::class.javaObjectType || field.type == Int::class.java) -> stored.toInt()
                stored is Number && (field.type == Long::class.javaObjectType || field.type == Long::class.java) -> stored.toLong()
                stored is Number && (field.type == Double::class.javaObjectType || field.type == Double::class.java) -> stored.toDouble()
                else -> stored
            })
        }
        return value
    }

    override fun toString() = "DocumentSnapshot{key=$id, fields=$fields}"
}

class SnapshotMetadata internal constructor() {
    /**
     * Always false in this stub; Firestore reports pending local writes and cache-served snapshots
     * here.
     */
    fun hasPendingWrites() = false
    val isFromCache = false
    override fun toString() = "SnapshotMetadata{hasPendingWrites=false, isFromCache=false}"
}

open class FieldValue private constructor() {
    internal class Increment(val by: Number) : FieldValue()

    companion object {
        @JvmStatic
        fun increment(l: Long): FieldValue = Increment(l)

        @JvmStatic
        fun increment(d: Double): FieldValue = Increment(d)
    }
}

enum class Source { DEFAULT, SERVER, CACHE }

/**
 * Carries only a message; Firestore's exception also carries a code, such as NOT_FOUND for an
 * update of a missing document.
 */
class FirebaseFirestoreException(message: String) : Exception(message)

interface LocalCacheSettings

class PersistentCacheSettings private constructor() : LocalCacheSettings {
    class Builder internal constructor() {
        fun build() = PersistentCacheSettings()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class FirebaseFirestoreSettings private constructor(val cacheSettings: LocalCacheSettings?) {
    class Builder {
        private var localCacheSettings: LocalCacheSettings? = null

        fun setLocalCacheSettings(settings: LocalCacheSettings) = apply { localCacheSettings = settings }

        fun build() = FirebaseFirestoreSettings(localCacheSettings)
    }
}
