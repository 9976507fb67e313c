/*
 * Streams a file as an HTTP request body in 8192-byte reads. After each chunk is written, it
 * reports the running byte count against the file length to an optional callback. The file source
 * is closed even when a read or write throws.
 */
package app.ralnerix.api

import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.Source
import okio.source

class ProgressFileRequestBody(
    private val requestId: Int = 0,
    private val file: File,
	private val listener: ProgressCallback? = null
) : RequestBody() {
    override fun contentLength(): Long = file.length()

    /**
     * Returns null instead of throwing if the media type string cannot be parsed.
     */
    override fun contentType(): MediaType? = try {
        "audio/*".toMediaType()
    } catch (e: IllegalArgumentException) {
        null
    }

    override fun writeTo(sink: BufferedSink) {

        val source: Source = file.source()
        try {
        val buffer = Buffer()
        val total = contentLength()
        var uploaded: Long = 0
        var read: Long

        while (source.read(buffer, SEGMENT_SIZE).also { read = it } != -1L) {
            sink.write(buffer, read)
            uploaded += read
			listener?.onProgress(requestId, uploaded, total)
        }
        } finally {
            source.close()
        }
    }

    companion object {
        private const val SEGMENT_SIZE = 8192L
    }
}
