package app.separation.guide

import app.ralnerix.api.ProgressCallback
import search.Spacing

/**
 * Shows the upload of the picked file as the percent of the progress dialog. Called on the
 * uploading thread, so the state is posted.
 */
internal class UploadProgressListener(private val viewModel: SeparationViewModel) : ProgressCallback {
    override fun onProgress(percent: Int, transferred: Long, total: Long) {
        // The request body passes its request id first; the percent comes from the byte counts.
        viewModel.uiState.postValue(Spacing(1, (transferred * 100 / total).toInt()))
    }
}
