/*
 * Click handler for the preview's action buttons that exports the current media to a file callback
 * and logs an analytics event for each action. Action 0 is the save path: below Android 10 without
 * write permission, it only requests that permission, and GenerationResultCallback resumes the
 * export after a grant. Other actions export right away; values outside 0 to 3 export but log
 * nothing.
 */
package app.generating

import android.Manifest
import android.os.Build
import android.view.View
import android.widget.TextView
import app.analytics.Analytics
import app.util.isPermissionGranted
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity
import java.io.File

class TrackedActionClick(
    private val view: PreviewLayout,
    private val action: Int,
    private val label: TextView,
    private val callback: (File) -> Unit
) : (View) -> Unit {
    override fun invoke(v: View) {
        // GenerationResultCallback only continues a save while pending is false.
        view.viewModel.pending = false
        if (action == 0) {
            // For action 0 the label must sit in a GenerationResultActivity, otherwise this cast
            // throws.
            val activity = label.context as GenerationResultActivity
            val granted =
                activity.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !granted) {
                activity.saveLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // Returning here skips both the export and the analytics event for this click.
                return
            }
        }

        view.viewModel.run {
            exportMedia(label.context, FileCallbackAdapter(callback))
        }

        // Events are sent after exportMedia returns and carry the current video's song id and
        // display name, both null when no video is set.
        when (action) {
            0 -> {
                Analytics.track(
                    "songDetail_save_click",
                    view.currentVideo?.songId,
                    value = view.currentVideo?.displayName()
                )
            }
            1 -> {
                Analytics.track(
                    "songDetail_fb_click",
                    view.currentVideo?.songId,
                    value = view.currentVideo?.displayName()
                )
            }
            2 -> {
                Analytics.track(
                    "songDetail_ins_click",
                    view.currentVideo?.songId,
                    value = view.currentVideo?.displayName()
                )
            }
            3 -> {
                Analytics.track(
                    "songDetail_more_click",
                    view.currentVideo?.songId,
                    value = view.currentVideo?.displayName()
                )
            }
        }
    }
}
