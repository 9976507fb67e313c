package app.generation

import android.content.Context
import app.util.shareFile
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Offers an exported video to other apps through the share sheet, then runs onComplete; both on
 * the main thread.
 */
internal class ShareFileTask(
    private val context: Context,
    private val file: File,
    private val onComplete: (() -> Unit)?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            shareFile(context, file, "video/*")
            onComplete?.invoke()
        }
    }
}
