/*
 * Toggles preview playback on click and keeps the button icon, the view's isHidden flag and an
 * analytics event in step with the new state.
 */
package app.generating

import android.view.View
import android.widget.ImageView
import app.analytics.Analytics
import com.cydetro.ralnerix.R

class PlayPauseClick(
    private val view: PreviewLayout,
    private val button: ImageView
) : (View) -> Unit {
    override fun invoke(v: View) {
        view.run {
            // A null player counts as not playing, so the first branch is skipped.
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.pause()
                isHidden = true
                button.setImageResource(R.drawable.btn_play)
                Analytics.track("songDetail_play_click", value = "pause")
            } else {
                mediaPlayer?.start()
                isHidden = false
                button.setImageResource(R.drawable.btn_pause)
                Analytics.track("songDetail_play_click", value = "play")
            }
        }
    }
}
