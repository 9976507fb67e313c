package app.play

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ui.launchInViewModelScope
import com.cydetro.ralnerix.room.MediaRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The separated song on the play screen: the record and its stems, the files in its localPath.
 */
class PlayViewModel : ViewModel() {
    val currentSong = MutableLiveData<MediaRecord?>()
    val stems = MutableLiveData<List<File>>()

    /** Reads the record from the data base; an unknown id leaves the screen empty. */
    suspend fun fetchSong(id: String) {
        val song = RalneRixDatabase.instance.separationDao().getAll().first().find { it.id == id } ?: return
        currentSong.postValue(song)
        fetchPlayData(song)
    }

    /** The stems, in name order. */
    suspend fun fetchPlayData(song: MediaRecord) {
        val files = File(song.localPath).listFiles()?.filter { it.isFile }?.sortedBy { it.name }.orEmpty()
        stems.postValue(files)
    }

    /**
     * Hands the stems to the activity's player as they arrive, and lets the activity's lifecycle
     * pause and resume it.
     */
    fun bindLifecycle(activity: ComponentActivity) {
        val playerViewModel = ViewModelProvider(activity)[PlayerViewModel::class.java]
        activity.lifecycle.addObserver(playerViewModel.player)
        stems.observe(activity) { playerViewModel.setTracks(it) }
    }

    /**
     * Saves the stems (index 0) or their mix (index 1) in [format] to the Music folder; [done] gets
     * true once they are saved, on the main thread.
     */
    fun export(context: Context, index: Int, format: String, done: (Boolean) -> Unit) {
        val song = currentSong.value ?: return
        val files = stems.value ?: return
        val appContext = context.applicationContext
        launchInViewModelScope {
            val saved = try {
                StemExporter.export(appContext, song.name ?: song.id, files, index, format)
                true
            } catch (e: Exception) {
                false
            }
            withContext(Dispatchers.Main) { done(saved) }
        }
    }
}
