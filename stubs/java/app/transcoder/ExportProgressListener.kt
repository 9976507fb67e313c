// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: passes an
// export's events to the app's listener on the given looper and forgets the export once it ends. Only the members the
// app and the stand-in use.
package app.transcoder

import android.os.Handler
import android.os.Looper
import app.download.DownloadListener
import app.model.DownloadItem
import java.util.concurrent.Future

class ExportProgressListener(
    private val futureMap: MutableMap<String, Future<*>>,
    private val listener: DownloadListener,
    looper: Looper,
) : DownloadListener {

    private val handler = Handler(looper)

    override fun onStart(id: String) {
        handler.post { listener.onStart(id) }
    }

    override fun onProgress(id: String, progress: Float) {
        handler.post { listener.onProgress(id, progress) }
    }

    override fun onSuccess(id: String, list: List<DownloadItem>?) {
        futureMap.remove(id)
        handler.post { listener.onSuccess(id, list) }
    }

    override fun onError(id: String, e: Throwable?, list: List<DownloadItem>?) {
        futureMap.remove(id)
        handler.post { listener.onError(id, e, list) }
    }

    override fun onCancel(id: String, list: List<DownloadItem>?) {
        futureMap.remove(id)
        handler.post { listener.onCancel(id, list) }
    }
}
