/*
 * Coroutine body that saves a video file to the gallery, then shows a saved toast on the preview
 * view.
 */
package app.generating

import android.content.Context
import app.util.saveVideoToGallery
import com.cydetro.ralnerix.R
import com.cydetro.common.showViewToast
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveFileAndToast(
    private val context: Context,
    private val file: File,
    private val view: PreviewLayout
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        context.saveVideoToGallery(file)
        view.viewModel.let { _ ->
            withContext(Dispatchers.Main) {
                view.showViewToast(R.string.saved_to_album)
            }
        }
    }
}
