package model

/** One album of the device's images: its bucket, name, and the date and path of its newest image. */
data class Album(val bucketId: String, val name: String, val date: String?, val path: String?)
