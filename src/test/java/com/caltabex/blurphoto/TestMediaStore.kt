package com.caltabex.blurphoto

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
import org.robolectric.Robolectric
import java.io.File

/** The device's MediaStore for tests and the start: images kept in memory, their files on disk. */
class TestMediaStore : ContentProvider() {
    private val rows = mutableListOf<ContentValues>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(Media._ID, Media.DATA, Media.DATE_MODIFIED, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME)
        val cursor = MatrixCursor(columns)
        // Only the images collection holds rows; any other uri of the authority (the photo picker's) has none here.
        if (uri == Media.EXTERNAL_CONTENT_URI) rows.sortedBy { it.getAsLong(Media.DATE_MODIFIED) }.forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values).apply { put(Media._ID, rows.size + 1L) }
        rows += row
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, row.getAsLong(Media._ID))
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        fun install() {
            Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        }

        /** Writes a small one-colour photo into [album] and adds it to the MediaStore; returns its path. */
        fun addImage(context: Context, name: String, album: String, date: Long, color: Int = Color.BLUE, width: Int = 64, height: Int = 48): String {
            val file = File(context.getExternalFilesDir(null), "$album/$name").apply { parentFile!!.mkdirs() }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            addFile(context, file.absolutePath, album, date)
            return file.absolutePath
        }

        /** Adds the image file at [path] to the MediaStore in [album], as the device's media scanner does; returns its uri. */
        fun addFile(context: Context, path: String, album: String, date: Long): Uri =
            context.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(Media.DATA, path)
                put(Media.DATE_MODIFIED, date)
                put(Media.BUCKET_ID, album.hashCode().toString())
                put(Media.BUCKET_DISPLAY_NAME, album)
            })!!
    }
}
