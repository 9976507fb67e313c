/*
 * Starts the file generate flow in the activity's lifecycle scope from a non-suspending call site.
 */
package app.ui.main

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class LaunchViewModelAction(private val viewModel: MainViewModel, private val context: Context) {

    operator fun invoke() {
        // Throws ClassCastException when the context is not a ComponentActivity.
        val activity = context as ComponentActivity
        activity.lifecycleScope.launch {
            GenerateFromFileCoroutine(viewModel, activity, context)()
        }
    }

}
