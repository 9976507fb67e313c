package app.library.card

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ralnerix.api.ApiServices
import app.ralnerix.api.withCatching
import app.ui.DeviceInfo
import app.util.AppConfig
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.SongEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The compositions list's shared progress: the estimated progress of the composition being
 * generated, and the fetch of a finished composition's audio before it plays.
 */
class PlaybackViewModel : ViewModel() {

    val progressData = MutableLiveData(0)

    val progress: LiveData<Int> get() = progressData

    private var job: Job? = null

    /**
     * Starts the estimated progress for a generating composition; any other composition stops it.
     */
    fun changePlaybackState(song: SongEntity) {
        if (!song.isGenerating) {
            if (job != null) resetProcess()
            return
        }
        if (job?.isActive == true) return
        job = viewModelScope.launch { calculateProgress(song, this@PlaybackViewModel) }
    }

    /**
     * Stops the estimated progress and sets it back to 0.
     */
    fun resetProcess() {
        job?.cancel()
        job = null
        progressData.value = 0
    }

    /**
     * Fetches the composition's details, whose audio path its row lacks, and stores them. True
     * when the audio can now be played.
     */
    suspend fun prepareAudio(song: SongEntity): Boolean {
        val result = withCatching {
            ApiServices.serverApi.getGenerationStatus(song.id, DeviceInfo.imei, true, AppConfig.appIdentifier)
        }
        val detail = result.data
        if (!result.isSuccess || detail == null || detail.audioUrl().isEmpty()) return false
        withContext(Dispatchers.IO) {
            RalneRixDatabase.instance.recordDao().insert(detail)
        }
        return true
    }
}
