package audio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import app.core.BaseApplication
import app.util.MediaUtils
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Takes the sound out of a picked video, so it can be covered like a picked audio file.
 */
object Udio {

    /**
     * Copies the first audio track of [uri] into an .m4a file in the cache dir, calling
     * [onProgress] on the main thread with each new percentage. Returns null when the source has
     * no audio track.
     */
    suspend fun extractAudio(uri: Uri, onProgress: (Int) -> Unit): File? = withContext(Dispatchers.IO) {
        val context = BaseApplication.app
        val output = File(context.cacheDir, "video-audio-${System.currentTimeMillis()}.m4a")
        val extractor = MediaExtractor()
        val muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            extractor.setDataSource(context, uri, null)
            val track = MediaUtils.selectAudioTrack(extractor, muxer)
            if (track < 0) {
                output.delete()
                return@withContext null
            }
            val format = extractor.getTrackFormat(extractor.sampleTrackIndex.coerceAtLeast(0))
            val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
            muxer.start()
            val buffer = ByteBuffer.allocate(1024 * 1024)
            val info = MediaCodec.BufferInfo()
            var percent = -1
            while (true) {
                info.offset = 0
                info.size = extractor.readSampleData(buffer, 0)
                if (info.size < 0) break
                info.presentationTimeUs = extractor.sampleTime
                info.flags = extractor.sampleFlags
                muxer.writeSampleData(track, buffer, info)
                if (durationUs > 0) {
                    val now = (extractor.sampleTime * 100 / durationUs).toInt().coerceIn(0, 100)
                    if (now != percent) {
                        percent = now
                        withContext(Dispatchers.Main) { onProgress(now) }
                    }
                }
                extractor.advance()
            }
            muxer.stop()
            output
        } finally {
            extractor.release()
            muxer.release()
        }
    }
}
