/*
 * Runs the file-based generate flow. It stops with a toast when no file was picked and refuses
 * while a generation is still running. It sends the user to the pay guide when no free count is
 * left, and otherwise launches file generation.
 */
package app.ui.main

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.viewModelScope
import app.paywall.FreeCountChecker
import app.util.openPayGuide
import app.util.showTimedToast
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.common.ToastUtils
import kotlinx.coroutines.launch

class GenerateFromFileCoroutine(
    private val viewModel: MainViewModel,
    private val activity: ComponentActivity,
    private val context: Context
) {

    suspend operator fun invoke() {
        if (viewModel.pickerEvent.file == null) {
            ToastUtils.showToast(R.string.audio_not_found)
            return
        }

        // Checks whether a generation is still in progress
        val hasGenerating = viewModel.checkHasGeneratingRecord()

        // The running check comes first, so a user with an active job sees the busy toast, not the
        // paywall.
        if (hasGenerating) {
            activity.showTimedToast(R.string.generate_running, 3000L)
        } else if (!FreeCountChecker.hasFreeCount()) {
            context as MainActivity
            context.openPayGuide("NoFreeCount", context.zenvoNixLauncher)
        } else {
            if (viewModel.pickerEvent.file != null) {
                // Launched in viewModelScope rather than the caller's scope, so the generation is
                // bound to the view model's lifetime.
                viewModel.viewModelScope.launch {
                    GenerateByFileCoroutine(viewModel)()
                }
            }
        }
    }

}
