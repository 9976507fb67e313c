/*
 * Handles a tap on generate by logging the click, then opening the pay guide when no free count
 * remains, or else starting url generation in the view model's scope.
 */
package app.ui.main

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.paywall.FreeCountChecker
import app.util.openPayGuide
import com.cydetro.ralnerix.ui.main.MainActivity
import kotlinx.coroutines.launch

class GenerateClickAction(private val viewModel: MainViewModel, private val context: Context) {

    operator fun invoke() {
        val url = viewModel.pickerEvent.url
        // Logged before the free-count check, so taps that end at the pay guide are counted too.
        Analytics.logEvent("home_generate_click", url = url, id = viewModel.selectedId.getId())
        if (!FreeCountChecker.hasFreeCount()) {
            context as MainActivity
            context.openPayGuide("NoFreeCount", context.zenvoNixLauncher)

        } else {
            val pickedUrl = viewModel.pickerEvent.url
            // With no picked url the tap does nothing beyond the log.
            if (pickedUrl != null) {
                viewModel.viewModelScope.launch {
                    GenerateByUrlCoroutine(viewModel, pickedUrl)()
                }
            }
        }
    }

}
