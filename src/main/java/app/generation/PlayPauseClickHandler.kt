/*
 * Toggles the presenter's player on each click: it pauses or starts playback, sets suspended to
 * match, swaps the button icon and logs the choice.
 */
package app.generation

import android.view.View
import android.widget.ImageView
import app.analytics.Analytics
import com.cydetro.singwake.R

class PlayPauseClickHandler(
  private val presenter: PlayerView,
  private val playButton: ImageView
) : (View) -> Unit {
  override fun invoke(view: View) {
    // A null player counts as not playing, so the else branch runs; start() is then skipped, but
    // suspended and the icon still change.
    if (presenter.player?.isPlaying == true) {
      presenter.player?.pause()
      presenter.suspended = true
      playButton.setImageResource(R.drawable.pr_ic_play)
      Analytics.track("songDetail_play_click", extra = "pause")
    } else {
      presenter.player?.start()
      presenter.suspended = false
      playButton.setImageResource(R.drawable.pr_ic_pause)
      Analytics.track("songDetail_play_click", extra = "play")
    }
  }
}
