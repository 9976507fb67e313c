package voice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ralnerix.api.withCatching
import app.ui.main.FetchTrainListLocalCoroutine
import app.ui.main.FetchTrainListResultCoroutine
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.home.SearchHistoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The user's trained voices, loaded once per activity: MainActivity sets [initialized] before it
 * calls [initializeVoices].
 */
class VoiceViewModel : ViewModel() {

    var initialized = false

    /** The song last picked in the search sheet. */
    val selectedItem = MutableLiveData<SearchHistoryItem>()

    /**
     * Brings the stored trained voices up to date with the server's list; on failure the stored
     * rows stay as they are.
     */
    suspend fun initializeVoices() {
        val data = withContext(Dispatchers.IO, FetchTrainListLocalCoroutine())

        val result = withCatching {
            FetchTrainListResultCoroutine()()
        }

        if (result.isSuccess) {
            RalneRixDatabase.instance.voiceTrainDao().saveTrainList(data, result.data)
        }
    }
}
