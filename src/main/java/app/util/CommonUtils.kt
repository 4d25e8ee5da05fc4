/*
 * Turns content and file uris into file system paths. getPathFromUri picks a route by document
 * authority: external storage ids become paths directly, downloads are copied into
 * cacheDir/documents and the copy's path is returned, and media ids become a MediaStore query on
 * the data column. Other content uris are queried as they are, and file uris give their own path.
 * copyToCache copies any uri into the same cache folder, using generateFile for a free name and
 * copyUriToFile for the bytes.
 */
package app.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log

import java.io.File

object CommonUtils {

    fun getPathFromUri(context: Context, uri: Uri): String? {
        val isDocumentUri = DocumentsContract.isDocumentUri(context.applicationContext, uri)
        var queryUri = uri
        var selection: String? = null
        var selectionArgs: Array<String>? = null

        if (isDocumentUri) {
            when {
                // ExternalStorageProvider
                "com.android.externalstorage.documents" == uri.authority -> {
                    // docId must contain ':'. Example: "primary:DCIM/a.jpg" gives the external
                    // storage directory plus "/DCIM/a.jpg"; "1234-5678:DCIM/a.jpg", a card's
                    // volume, gives "/storage/1234-5678/DCIM/a.jpg".
                    val docId = DocumentsContract.getDocumentId(uri)
                    // An id with nothing after the colon, such as "primary:", splits into one
                    // part, and split[1] then throws.
                    val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (!"primary".equals(split[0], ignoreCase = true)) return "/storage/" + split[0] + "/" + split[1]
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }

                // DownloadsProvider
                "com.android.providers.downloads.documents" == uri.authority -> {
                    // The returned path points into cacheDir/documents, not at the source, and is
                    // null when generateFile gives no file.
                    val fileName = getFileName(context, uri)
                    val cacheDir = File(context.cacheDir, "documents")
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs()
                    }
                    context.cacheDir
                    val file = generateFile(cacheDir, fileName)
                    var destinationPath: String? = null
                    if (file != null) {
                        destinationPath = file.absolutePath
                        // Exceptions from the copy are not caught in this method and reach the
                        // caller.
                        copyUriToFile(context, uri, destinationPath)
                    }
                    return destinationPath
                }

                // MediaProvider
                "com.android.providers.media.documents" == uri.authority -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]
                    // For example, "image:42" queries the images table with _id=42. An unknown
                    // type keeps the document uri but still filters by that _id.
                    when (type) {
                        "image" -> queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    selection = "_id=?"
                    selectionArgs = arrayOf(split[1])
                }
            }
        }
        when {
            "content".equals(queryUri.scheme, ignoreCase = true) -> return getDataColumn(context, queryUri, selection, selectionArgs)
            "file".equals(queryUri.scheme, ignoreCase = true) -> return queryUri.path
        }
        return null
    }

    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        // DATA is the _data column holding a file path, and the same column name is queried
        // whether the table holds images, video or audio.
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            // A null cursor throws on !! and, like a missing column, lands in the catch, so the
            // method returns null.
            val columnIndex = cursor!!.getColumnIndexOrThrow(column)
            // Only the first row is read, and an empty result gives null.
            if (cursor.moveToFirst()) {
                val path = cursor.getString(columnIndex)
                return path
            }
        } catch (e: Exception) {
            Log.e("PathUtil", "getPath: ERROR", e)
        } finally {
            cursor?.close()
        }
        return null
    }

    /** Copies what [uri] holds into the app's cache and returns the copy's path, or null. */
    fun copyToCache(context: Context, uri: Uri): String? {
        val cacheDir = File(context.cacheDir, "documents")
        cacheDir.mkdirs()
        // The display name is preferred, with the uri's last path segment as the fallback. With no
        // name at all, the method returns null.
        val file = generateFile(cacheDir, getFileName(context, uri) ?: uri.lastPathSegment) ?: return null
        try {
            copyUriToFile(context, uri, file.absolutePath)
        } catch (e: Exception) {
            Log.e("PathUtil", "copyToCache: ERROR", e)
            // Removing the file keeps a failed copy from leaving an empty or partial file in the
            // cache.
            file.delete()
            return null
        }
        return file.absolutePath
    }

    /** The display name of a content uri, or null. */
    private fun getFileName(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }

    /** A new file named [name] in [directory] (a number is added if the name is taken), or null without a name. */
    private fun generateFile(directory: File, name: String?): File? {
        if (name == null) return null
        var file = File(directory, name)
        var index = 1
        while (file.exists()) {
            // If a.jpg is taken, the next name is a(1).jpg. If that is taken too,
            // substringBeforeLast('(') strips "(1)", giving a(2).jpg rather than a(1)(2).jpg. A
            // name without an extension gains a trailing dot, as in notes(1).
            file = File(directory, "${file.nameWithoutExtension.substringBeforeLast('(')}($index).${file.extension}")
            index++
        }
        return if (file.createNewFile()) file else null
    }

    /** Copies what [uri] holds into the file at [destinationPath]. */
    private fun copyUriToFile(context: Context, uri: Uri, destinationPath: String) {
        // If the resolver gives no input stream, nothing is copied and the destination file stays
        // empty.
        context.contentResolver.openInputStream(uri)?.use { input ->
            File(destinationPath).outputStream().use { output -> input.copyTo(output) }
        }
    }
}
