// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: its listener
// of one export, under the package the app imports it from. Only the members the app calls.
package app.download

import app.model.DownloadItem

/** Told about one export, by its id: start, progress (0..1), and one of success, error or cancel. */
interface DownloadListener {
    fun onStart(id: String)

    fun onProgress(id: String, progress: Float)

    fun onSuccess(id: String, list: List<DownloadItem>?)

    fun onError(id: String, e: Throwable?, list: List<DownloadItem>?)

    fun onCancel(id: String, list: List<DownloadItem>?)
}
