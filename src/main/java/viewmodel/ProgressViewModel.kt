package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio.AudioCache
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The record screen: one voice sample of up to 60 seconds, recorded into the AudioCache folder
 * with the other samples waiting for upload.
 */
class ProgressViewModel : ViewModel() {

    val recorder = VoiceRecorder()

    val isRecording = MutableLiveData(false)

    /** The length of the current recording in milliseconds, counted in whole seconds. */
    val duration = MutableLiveData(0L)

    /** True while a recording runs; the screen closes its loading dialog then. */
    val showProgress = MutableLiveData(false)

    /** True once a recording is being kept; the screen shows its loading panel. */
    val showDialogEvent = MutableLiveData(false)

    /** True once the kept recording is in the AudioCache folder; the screen then closes. */
    val finishedEvent = MutableLiveData<Boolean>()

    private var file: File? = null
    private var timer: Job? = null

    /**
     * Starts a new recording, replacing a stopped one that was not kept, or stops the running one.
     * A recording that reaches 60 seconds stops and is kept by itself.
     */
    fun toggleRecording() {
        if (isRecording.value == true) {
            stopRecording()
            return
        }
        file?.delete()
        val output = File(AudioCache.getCacheDir(), "record-${System.currentTimeMillis()}.wav")
        recorder.start(output)
        file = output
        duration.value = 0L
        isRecording.value = true
        showProgress.value = true
        timer = viewModelScope.launch {
            while (true) {
                delay(1000)
                val now = (duration.value ?: 0L) + 1000
                duration.value = now
                if (now >= MAX_DURATION) {
                    stopRecording()
                    keepRecording()
                    break
                }
            }
        }
    }

    private fun stopRecording() {
        timer?.cancel()
        timer = null
        recorder.stop()
        showProgress.value = false
        isRecording.value = false
    }

    /**
     * Keeps the stopped recording as a voice sample.
     */
    fun keepRecording() {
        showDialogEvent.value = true
        val kept = file?.takeIf { it.length() > 0 }
        if (kept == null) {
            finishedEvent.value = false
            return
        }
        file = null
        finishedEvent.value = true
    }

    override fun onCleared() {
        recorder.release()
        // A recording that was never kept is not a sample.
        file?.delete()
    }

    private companion object {
        const val MAX_DURATION = 60000L
    }
}
