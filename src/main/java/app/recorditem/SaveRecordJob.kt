package app.recorditem

import android.content.Intent
import app.dialog.LoadingDialog
import app.ralnerix.api.ApiServices
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.MediaRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.separation.play.PlayActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Fetches a finished record's stems (a zip at its resultUrl), unpacks them into the app's files
 * directory, stores that directory as the record's localPath and opens the player. The loading
 * dialog shown by the row is closed either way; a failed fetch or unpack shows an error toast.
 */
class SaveRecordJob(
    private val dialog: LoadingDialog,
    private val record: MediaRecord,
    private val view: RecordItemView,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = view.context
        val saved = try {
            withContext(Dispatchers.IO) {
                try {
                    val body = ApiServices.serverApi.fetchRaw(record.resultUrl ?: "")
                    val zip = File(context.cacheDir, "${record.id}.zip")
                    body.byteStream().use { input -> zip.outputStream().use { input.copyTo(it) } }
                    val dir = File(context.filesDir, "separation/${record.id}")
                    with(ExtractZipJob(dir, zip)) { extract() }
                    record.localPath = dir.absolutePath
                    RalneRixDatabase.instance.recordDao().update(record)
                    true
                } catch (e: Exception) {
                    false
                }
            }
        } finally {
            // Also closed when the row's scope is cancelled during the fetch.
            dialog.dismiss()
        }
        if (saved) {
            context.startActivity(Intent(context, PlayActivity::class.java).apply {
                putExtra("id", record.id)
            })
        } else {
            ToastUtils.show(R.string.common_error)
        }
    }
}
