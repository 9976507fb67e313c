/*
 * Wraps another DownloadListener and runs onFinished once the delegate has handled a success,
 * error or cancel; start and progress events are only passed through.
 */
package app.util

import app.download.DownloadListener
import app.model.DownloadItem

class ForwardingDownloadListener(
    private val delegate: DownloadListener,
    private val onFinished: () -> Unit
) : DownloadListener {

    override fun onSuccess(id: String, list: List<DownloadItem>?) {
        delegate.onSuccess(id, list)
        // Runs after the delegate, so if the delegate throws, onFinished is skipped.
        onFinished()
    }

    override fun onError(id: String, e: Throwable?, list: List<DownloadItem>?) {
        delegate.onError(id, e, list)
        onFinished()
    }

    override fun onCancel(id: String, list: List<DownloadItem>?) {
        delegate.onCancel(id, list)
        onFinished()
    }

    override fun onStart(id: String) {
        delegate.onStart(id)
    }

    override fun onProgress(id: String, progress: Float) {
        delegate.onProgress(id, progress)
    }
}
