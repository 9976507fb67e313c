package app.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import app.core.BaseApplication
import java.io.File
import java.io.FileNotFoundException

/** The size in bytes the content resolver reports for this uri, or 0 when it reports none. */
fun Uri.getFileSize(): Long =
    BaseApplication.app.contentResolver.query(this, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
        if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L
    } ?: 0L

@JvmName("fileSizeOf")
fun getFileSize(uri: Uri): Long = uri.getFileSize()

/** The display name the content resolver reports for [uri], if any. */
fun Context.getFileName(uri: Uri): String? =
    contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    }

/**
 * Copies the content of this uri to a new file "[prefix]-<time>.<extension>" in [dir], or in the
 * cache directory when [dir] is null. Returns the copy, or null when the uri cannot be read.
 */
fun Uri.copyUriToCache(prefix: String, dir: File?): File? {
    val context = BaseApplication.app
    val extension = context.getFileName(this)?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
    val targetDir = (dir ?: context.cacheDir).apply { mkdirs() }
    val target = File(targetDir, "$prefix-${System.currentTimeMillis()}" + (extension?.let { ".$it" } ?: ""))
    val input = (try {
        context.contentResolver.openInputStream(this)
    } catch (e: FileNotFoundException) {
        null
    } catch (e: SecurityException) {
        null
    }) ?: return null
    input.use { source -> target.outputStream().use { source.copyTo(it) } }
    return target
}

@JvmName("copyUriToCacheOf")
fun copyUriToCache(uri: Uri, prefix: String, dirPath: String?): File? = uri.copyUriToCache(prefix, dirPath?.let(::File))

/** A content uri for [file] from the app's FileProvider. */
fun getFileUri(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

/** Offers [file] to other apps through the share sheet. */
fun shareFile(context: Context, file: File, mimeType: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, getFileUri(context, file))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Copies the video [file] into the shared Movies collection. */
fun Context.saveVideoToGallery(file: File) {
    val values = ContentValues().apply {
        put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
        } else {
            @Suppress("DEPRECATION")
            val moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).apply { mkdirs() }
            @Suppress("DEPRECATION")
            put(MediaStore.Video.Media.DATA, File(moviesDir, file.name).absolutePath)
        }
    }
    val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        ?: throw IllegalStateException("MediaStore refused ${file.name}")
    contentResolver.openOutputStream(uri)?.use { output -> file.inputStream().use { it.copyTo(output) } }
}
