/*
 * Skips preview playback forward by 5000 ms from the seek bar position.
 */
package app.generating

import android.view.View

class SeekForwardClick(
    private val view: PreviewLayout
) : (View) -> Unit {
    override fun invoke(v: View) {
        view.seekTo(view.seekBar.progress + 5000, false)
    }
}
