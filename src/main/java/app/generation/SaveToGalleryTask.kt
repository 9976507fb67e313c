package app.generation

import android.util.Log
import app.util.saveVideoToGallery
import com.cydetro.common.ToastUtils
import com.cydetro.singwake.R
import com.cydetro.singwake.generation.GenerationResultActivity
import java.io.File
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SaveToGalleryTask(
    private val activity: GenerationResultActivity,
    private val file: File,
    private val onComplete: (() -> Unit)?
) {
    /**
     * Any exception, from saving included, is logged and shown as an error toast; onComplete then
     * does not run.
     */
    suspend fun run() {
        try {
            activity.saveVideoToGallery(file)
            // Reading the lazy value creates the view model if it does not exist yet
            activity.viewModel.value

            // The toast and the callback run on the main thread.
            withContext(Dispatchers.Main) {
                ToastUtils.show(activity, R.string.notification_success)
                onComplete?.invoke()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.d("inner-log", e.toString())
            withContext(Dispatchers.Main) {
                ToastUtils.show(activity, R.string.common_error)
            }
        }
    }

    /**
     * Runs the save on the IO dispatcher in the activity's scope.
     */
    operator fun invoke() {
        activity.lifecycleScope.launch(Dispatchers.IO) { run() }
    }
}
