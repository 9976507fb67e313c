// Stand-in for the video transcoding library (the app.transcoder packages), which is not served here. Only the
// members the app calls. It does the work with the platform's MediaCodec (H.264 and the other encoders the device has)
// and MediaMuxer: ExportTask draws each frame of a video track from its still pictures and encodes it; tracks that
// would only be copied are not supported, as the app exports none.
package app.transcoder

import android.content.Context
import android.media.MediaFormat
import android.os.Looper
import app.media.Track
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Runs exports, one at a time, on its own thread; their listeners are called on [looper]. */
class TrackMuxerHelper(context: Context) {

    /** The running exports by id. */
    val futureMap: MutableMap<String, Future<*>> = ConcurrentHashMap()

    val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    val looper: Looper = Looper.getMainLooper()

    /** Ends the export thread once its work is done. */
    fun release() {
        executorService.shutdown()
    }

    companion object {

        /**
         * True when the audio [track] cannot go as it is into a file whose video is [videoMime]: an MP4 with AVC or
         * HEVC video takes AAC, a WebM with VP8 or VP9 video takes Opus. Video tracks and unknown containers: false.
         */
        @JvmStatic
        fun needsReencode(track: Track, index: Int, videoMime: String?): Boolean {
            val mime = track.format.getString(MediaFormat.KEY_MIME) ?: return false
            if (!mime.startsWith("audio")) return false
            return when (videoMime) {
                MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC -> mime != MediaFormat.MIMETYPE_AUDIO_AAC
                MediaFormat.MIMETYPE_VIDEO_VP8, MediaFormat.MIMETYPE_VIDEO_VP9 -> mime != MediaFormat.MIMETYPE_AUDIO_OPUS
                else -> false
            }
        }
    }
}
