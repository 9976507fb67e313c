package app.ralnerix.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.ResponseBody
import java.io.File

/**
 * The state of a download to a file: Loading with the percentage written so far, then Success, or
 * Error.
 */
sealed class DownloadResult {
    class Loading(val progress: Int) : DownloadResult()

    object Success : DownloadResult()

    class Error(val throwable: Throwable) : DownloadResult()
}

/**
 * Writes the body to [file] on the IO dispatcher. A Loading is emitted each time the whole
 * percentage grows (none when the length is unknown), then Success. A failed read or write emits
 * Error and deletes the part written, so a cached file is always a whole one.
 */
fun ResponseBody.toDownloadFlow(file: File): Flow<DownloadResult> = flow {
    val total = contentLength()
    use { body ->
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var written = 0L
                var percent = -1
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    written += read
                    if (total > 0 && (written * 100 / total).toInt() != percent) {
                        percent = (written * 100 / total).toInt()
                        emit(DownloadResult.Loading(percent))
                    }
                }
            }
        }
    }
    emit(DownloadResult.Success)
}.catch {
    file.delete()
    emit(DownloadResult.Error(it))
}.flowOn(Dispatchers.IO)
