/*
 * Suspending wrapper that delegates to the view model's downloadVoices.
 */
package app.ui.main

class GetTrainDataCoroutine(private val viewModel: MainViewModel) {

    suspend operator fun invoke() {
        viewModel.downloadVoices()
    }

}
