/*
 * Generates through the view model from the given url, with a null file.
 */
package app.ui.main

class GenerateByUrlCoroutine(private val viewModel: MainViewModel, private val url: String) {

    suspend operator fun invoke() {
        viewModel.generate(url, null)
    }

}
