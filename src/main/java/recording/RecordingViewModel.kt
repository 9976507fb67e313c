package recording

import androidx.lifecycle.MutableLiveData
import com.cydetro.ralnerix.ui.myvoice.match.VoiceMatchViewModel

/**
 * The sing test: the take, its voice level and the match of the take.
 */
class RecordingViewModel : VoiceMatchViewModel() {

    /** The voice level of the running take, 0 to 100. */
    val volume = MutableLiveData(0)

    fun onRecordClick() = toggleRecording()

    /** Leaves the result for the next take. */
    fun next() {
        match.value = null
    }
}
