/*
 * Passes an activity result back to the guide's view model, chosen by mode. Mode 0 starts a
 * separation after an OK result. Any other mode treats the result as a picked file: it stores the
 * URI and file state, then calls SeparationLauncher. Results that are not OK are ignored.
 */
package app.separation.guide

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.recorditem.SeparationLauncher
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity

internal class ResultCallback(
    private val activity: SeparationGuideActivity,
    private val mode: Int
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            0 -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    activity.viewModel.generateSeparation()
                }
            }
            else -> { // OnPickFile
                if (result.resultCode == Activity.RESULT_OK) {
                    // A result with no data URI is dropped, and the view model stays unchanged.
                    val uri = result.data?.data ?: return
                    val activity = activity
                    val vm = activity.viewModel
                    vm.state = 1
                    vm.fileUri = uri
                    SeparationLauncher.launch(activity)
                }
            }
        }
    }
}
