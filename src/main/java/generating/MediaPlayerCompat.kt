package generating

import android.media.MediaPlayer
import android.os.Build
import androidx.annotation.RequiresApi

object MediaPlayerCompat {

    /** Seeks to [positionMs], to the closest frame rather than the previous sync point. */
    @RequiresApi(Build.VERSION_CODES.O)
    fun seekTo(player: MediaPlayer, positionMs: Long) {
        player.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST)
    }
}
