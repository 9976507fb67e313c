package app.info

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import viewmodel.ProgressViewModel

/**
 * The short-recording panel's button: the stopped recording is kept as the sample.
 */
internal class PanelCallback(private val view: RecordView) : () -> Unit {
    override fun invoke() {
        val viewModel by (view.context as ComponentActivity).viewModels<ProgressViewModel>()
        viewModel.keepRecording()
    }
}
