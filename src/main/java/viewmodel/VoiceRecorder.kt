package viewmodel

import android.media.MediaRecorder
import android.os.Build
import app.core.BaseApplication
import java.io.File

/**
 * Records the microphone into an AAC file in an MP4 container.
 */
class VoiceRecorder {

    private var mediaRecorder: MediaRecorder? = null

    fun start(file: File) {
        @Suppress("DEPRECATION")
        val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(BaseApplication.app) else MediaRecorder()
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setOutputFile(file.absolutePath)
        recorder.prepare()
        recorder.start()
        mediaRecorder = recorder
    }

    /**
     * Stops and frees the microphone; does nothing when not recording.
     */
    fun stop() {
        val recorder = mediaRecorder ?: return
        mediaRecorder = null
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            // stop() throws when nothing was recorded yet; the file is then unusable anyway.
        }
        recorder.release()
    }

    fun release() = stop()
}
