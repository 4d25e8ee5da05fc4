/*
 * Reads every external image from MediaStore into a newest-first list, and groups the images into
 * albums keyed by bucket id. loadGalleryImages must run first: it fills the cache, allImages,
 * visibleImages and albumMap. albumListFlow reads albumMap only when it is collected, and
 * filterByAlbum narrows allImages into visibleImages.
 */
package com.caltabex.blurphoto.repository

import android.content.Context
import android.provider.MediaStore
import android.util.Log
import androidx.core.database.getStringOrNull
import androidx.core.net.toUri
import com.caltabex.blurphoto.data.Image
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import media.MediaStoreCache
import model.Album

class GalleryRepository(val appContext: Context) {
    val logTag = "GalleryRepository"

    val albumCache = MediaStoreCache(2)
    var allImages: List<Image> = emptyList()
    /**
     * Holds the result of the last load or filter, which is the list the caller sees.
     */
    var visibleImages: List<Image> = allImages

    var albumMap: HashMap<String, Album> = HashMap()

    init {
        Log.d("GalleryRepository", "Gallery Repository init")
    }

    fun loadGalleryImages(): List<Image> {
        albumCache.images.clear()
        albumCache.albums.clear()
        val result = mutableListOf<Image>()

        // The sort clause has no direction, so rows come back in ascending order of modification
        // date.
        val cursor = appContext.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            ),
            null,
            null,
            "${MediaStore.Images.Media.DATE_MODIFIED}",
            null
        )

        cursor?.use { c ->
            val idCol = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val pathCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val dateCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
            val bucketIdCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
            val bucketNameCol =
                c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            // Walk the ascending cursor from the end so the newest images come first
            c.moveToLast()

            // With an empty cursor, isBeforeFirst is true at once, so the loop never runs.
            while (!c.isBeforeFirst) {
                val id = c.getLong(idCol)
                val path = c.getString(pathCol)
                val date = c.getStringOrNull(dateCol)
                val bucketId = c.getString(bucketIdCol)
                val bucketName = c.getStringOrNull(bucketNameCol)

                // Without a bucket name, fall back to the image's parent folder path
                var bucketString = if (bucketName == null) {
                    val urify = path?.toUri()
                    val trimSize = urify?.lastPathSegment?.length ?: 0
                    val trimmed = path.substring(0, path.length - trimSize)
                    if (trimmed == "/storage/emulated/0/") "Other" else trimmed
                } else {
                    bucketName.toString()
                }

                result += Image(id, path.toUri(), path, bucketString, date?.toLong())
                // Rows arrive newest first, so each album keeps the date and path of its newest
                // image.
                if (!albumCache.albums.containsKey(bucketId)) {
                    albumCache.albums[bucketId] = Album(bucketId, bucketString, date, path)
                }

                c.moveToPrevious()
            }
        }

        albumCache.images.addAll(result)
        allImages = result
        visibleImages = result
        // Points at the cache's own map, so the next load clears this map as well.
        albumMap = albumCache.albums
        Log.d(logTag, "getAlbumList: $albumMap")
        return visibleImages
    }

    @JvmField
    val albumListFlow: Flow<Set<Album>> =
        flow {
            Log.d(logTag, "album list flow emit: $albumMap")
            emit(ArrayList<Album>().apply {
                albumMap.forEach {
                    add(it.value)
                }
            }.toHashSet())
        }

    fun filterByAlbum(albumName: String): List<Image> {
        // "All Images" returns the full list. Any other name is compared with the bucket label,
        // not with the bucket id.
        visibleImages = if (albumName == "All Images") {
            allImages
        } else {
            val filteredList = mutableListOf<Image>()
            allImages.forEach { image ->
                if (image.bucket == albumName) filteredList += image
            }
            filteredList
        }
        return visibleImages
    }
}
