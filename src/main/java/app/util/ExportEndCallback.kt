package app.util

import android.media.MediaExtractor
import android.media.MediaMuxer
import android.util.Log
import app.transcoder.TrackMuxerHelper
import java.io.File

/**
 * Runs when a video export ends. It muxes the video track of the exported [videoFile] and the
 * audio track of [audioFile] into [outputFile] and deletes [videoFile]; then it runs, once, the
 * completion the export's listener left in MediaUtils.defaultCallback (only a successful export
 * leaves one). A failed mux is logged and its output deleted; the completion still runs, as
 * after a failed export.
 */
class ExportEndCallback(
    private val helper: TrackMuxerHelper,
    private val videoFile: File,
    private val audioFile: File,
    private val outputFile: File,
    private val mediaUtils: MediaUtils,
) : () -> Unit {

    override fun invoke() {
        helper.release()
        try {
            mux()
        } catch (e: Exception) {
            // A half-written output is not left behind as if it were the export.
            outputFile.delete()
            Log.d("inner-log", e.toString())
        } finally {
            videoFile.delete()
        }
        val complete = mediaUtils.defaultCallback
        mediaUtils.defaultCallback = {}
        complete.invoke()
    }

    private fun mux() {
        val video = MediaExtractor()
        val audio = MediaExtractor()
        try {
            // Both sources are opened before the output is created, so a missing one leaves no
            // empty output behind.
            video.setDataSource(videoFile.path)
            audio.setDataSource(audioFile.path)
            val muxer = MediaMuxer(outputFile.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            try {
                val videoTrack = mediaUtils.selectVideoTrack(video, muxer)
                val audioTrack = mediaUtils.selectAudioTrack(audio, muxer)
                muxer.start()
                mediaUtils.copySamples(video, muxer, videoTrack)
                mediaUtils.copySamples(audio, muxer, audioTrack)
                muxer.stop()
            } finally {
                muxer.release()
            }
        } finally {
            video.release()
            audio.release()
        }
    }
}
