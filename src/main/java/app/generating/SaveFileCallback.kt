/*
 * Export callback for GenerationResultActivity that saves the file to the gallery in a coroutine,
 * then shows a toast and closes the screen.
 */
package app.generating

import app.ui.launchInActivity
import app.util.saveVideoToGallery
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity
import com.cydetro.common.showToast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveFileCallback(
    private val activity: GenerationResultActivity
) : (File) -> Unit {
    override fun invoke(file: File) {
        activity.launchInActivity {
            activity.saveVideoToGallery(file)
            // The toast and finish touch the UI, so they run on Main and only after the save has
            // returned.
            withContext(Dispatchers.Main) {
                activity.showToast(R.string.saved_to_album)
                activity.finish()
            }
        }
    }
}
