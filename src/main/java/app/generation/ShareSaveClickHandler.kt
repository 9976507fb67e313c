/*
 * On click, starts an export on the presenter's view model with the callback wrapped in
 * FileCallbackAdapter, then logs a save or share event chosen by index.
 */
package app.generation

import android.view.View
import android.widget.ImageView
import java.io.File
import app.analytics.Analytics

// Click handler of the save and share buttons
class ShareSaveClickHandler(
    private val presenter: PlayerView,
    private val imageView: ImageView,
    private val index: Int, // 0 means save, 1 means share
    private val callback: ((File) -> Unit) // Receives the exported file
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Clears canceled before each export starts.
        presenter.viewModel.canceled = false
        presenter.viewModel.export(
            imageView.context,
            FileCallbackAdapter(callback)
        )
        // The export has already started by this point; an index other than 0 or 1 exports the
        // file but logs no event.
        when(index) {
            0 -> {
                Analytics.track("songDetail_save_click", presenter.song?.generator, extra = presenter.song?.audioFormat())
            }
            1 -> {
                Analytics.track("songDetail_share_click", presenter.song?.generator, extra = presenter.song?.audioFormat())
            }
        }
    }
}
