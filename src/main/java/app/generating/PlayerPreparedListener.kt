/*
 * Starts playback once the MediaPlayer is prepared, then sets the duration label, the seek bar
 * range and a progress update 160 ms later. Mode 0 drives a PreviewLayout and every other mode a
 * PlayerView.
 */
package app.generating

import android.media.MediaPlayer
import app.generation.PlayerView
import app.ui.base.BaseDialog
import app.util.millisToLimitTime as formatMillis

class PlayerPreparedListener(private val player: BaseDialog, private val mode: Int) :
    MediaPlayer.OnPreparedListener {
    override fun onPrepared(it: MediaPlayer) {
        when (mode) {
            0 -> (player as PreviewLayout).run {
                mediaPlayer?.start()
                durationText.text = mediaPlayer?.duration?.formatMillis() ?: "00:00"
                // The seek bar range is the duration in milliseconds, and a null player gives a
                // range of 0.
                seekBar.max = mediaPlayer?.duration ?: 0
                postDelayed(progressRunnable, 160L)
            }
            else -> (player as PlayerView).run {
                // this@run picks the PlayerView's own player, because a plain player would name
                // this listener's BaseDialog field.
                this@run.player?.start()
                totalTime.text = this@run.player?.duration?.formatMillis() ?: "00:00"
                seekBar.max = this@run.player?.duration ?: 0
                postDelayed(progressUpdater, 160L)
            }
        }
    }
}
