/*
 * Reads an audio file's duration on the IO dispatcher and writes it, with the file size, into a
 * row's subtitle. Invoking it just runs bind, whose text update happens after withContext returns,
 * so the caller must be on a thread allowed to touch views.
 */
package app.zenvonix

import android.media.MediaMetadataRetriever
import android.net.Uri
import app.util.formatDuration
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileDurationBinder(
    private val view: FileItemView,
    private val fileSizeMb: Float,
    private val file: File
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = bind()

    suspend fun bind() {
        val durationMs = withContext(Dispatchers.IO) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(view.context, Uri.fromFile(file))

                // Absent duration metadata becomes 0, shown as zero length.
                val duration = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION
                )?.toLong() ?: 0L

                duration
            } finally {
                // In finally so the retriever is freed even when setDataSource or the read throws.
                retriever.release()
            }
        }

        // Example: 125000 ms passes 125 seconds to formatDuration, and 3.456f prints as 3.46MB.
        view.subtitleView.text = String.format(
            "%s %.2fMB",
            durationMs.div(1000).toInt().formatDuration(),
            fileSizeMb
        )
    }
}
