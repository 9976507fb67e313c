/*
 * Turns DownloadListener events into four plain lambdas, taken positionally by the primary
 * constructor or by name through the secondary one.
 */
package app.util

import app.download.DownloadListener
import app.model.DownloadItem

class CallbackDownloadListener(
    private val progressCallback: ((Float) -> Unit),
    private val completeCallback: () -> Unit,
    private val errorCallback: (e: Throwable?) -> Unit,
    private val startCallback: () -> Unit
) : DownloadListener {

    /** The named form: `CallbackDownloadListener(onStart = …, onProgress = …, onError = …, onSuccess = …)`. */
    constructor(onStart: () -> Unit, onProgress: (Float) -> Unit, onError: (e: Throwable?) -> Unit, onSuccess: () -> Unit) :
        this(onProgress, onSuccess, onError, onStart)

    override fun onSuccess(id: String, list: List<DownloadItem>?) {
        // Success does not invoke the completion lambda here; it only stores it in
        // MediaUtils.defaultCallback, and whatever reads that field decides when it runs.
        MediaUtils.defaultCallback = completeCallback
    }

    override fun onError(id: String, e: Throwable?, list: List<DownloadItem>?) {
        errorCallback.invoke(e)
    }

    /**
     * Cancellation reaches none of the lambdas.
     */
    override fun onCancel(id: String, list: List<DownloadItem>?) {
    }

    override fun onStart(id: String) {
        startCallback.invoke()
    }

    override fun onProgress(id: String, progress: Float) {
        progressCallback.invoke(progress)
    }
}
