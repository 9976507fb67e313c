package app.play

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cydetro.ralnerix.ui.separation.play.MultiTrackPlayer
import java.io.File

/**
 * The stems' player: one MediaPlayer per stem, played, paused and sought together. Positions and
 * the duration are in milliseconds; the first stem's stand for all.
 */
class PlayerViewModel : ViewModel() {
    val isPlaying = MutableLiveData(false)
    val currentPosition = MutableLiveData(0)
    val duration = MutableLiveData<Int>()
    val player = MultiTrackPlayer(isPlaying, currentPosition)

    /** Loads the stems once; a re-created screen keeps the tracks it already has. */
    fun setTracks(files: List<File>) {
        if (player.tracks.isNotEmpty()) return
        files.forEach { player.tracks.add(Track(it)) }
        duration.value = player.tracks.firstOrNull()?.player?.duration ?: 0
        player.handler.post(player.ticker)
    }

    override fun onCleared() {
        player.handler.removeCallbacks(player.ticker)
        player.tracks.forEach { it.player.release() }
    }
}
