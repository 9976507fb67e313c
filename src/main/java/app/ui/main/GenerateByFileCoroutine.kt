/*
 * Generates through the view model from the picker event's file, with a null url.
 */
package app.ui.main

class GenerateByFileCoroutine(private val viewModel: MainViewModel) {

    suspend operator fun invoke() {
        val pickerEvent = viewModel.pickerEvent
        viewModel.generate(null, pickerEvent.file)
    }

}
