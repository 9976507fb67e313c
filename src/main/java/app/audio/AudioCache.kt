package app.audio

import android.media.MediaMetadataRetriever
import java.io.File

/**
 * The voice samples waiting to be uploaded for training: recorded and picked audio files, kept
 * in one folder until an upload succeeds.
 */
object AudioCache {

    /**
     * The folder path; BaseApplication sets it to the app's cache dir + "/audio/".
     */
    var audioDir: String = ""

    /** The folder, created when missing. */
    fun getCacheDir(): File = File(audioDir).apply { mkdirs() }

    /** The cached files, oldest first. */
    fun listFiles(): List<File> =
        getCacheDir().listFiles()?.filter { it.isFile }?.sortedBy { it.lastModified() } ?: emptyList()

    fun files(): List<File> = listFiles()

    fun getCachedFiles(): List<File> = listFiles()

    fun getAudioFiles(): List<File> = listFiles()

    /** The size of all cached files in bytes. */
    fun totalBytes(): Long = listFiles().sumOf { it.length() }

    fun getTotalSize(): Long = totalBytes()

    /** The playing time of all cached files in milliseconds; a file that cannot be read counts 0. */
    fun totalDuration(): Long = listFiles().sumOf { duration(it) }

    private fun duration(file: File): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }

    /** Deletes every cached file. */
    fun clear() {
        listFiles().forEach { it.delete() }
    }
}
