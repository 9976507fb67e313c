/*
 * Handles results from two of GenerationResultActivity's activity launchers, chosen by mode. In
 * mode 0, a true result starts a media export whose file SaveFileCallback stores in the gallery;
 * the view model's pending flag guards this path. Any other mode hands the ActivityResult back to
 * the activity.
 */
package app.generating

import android.Manifest
import android.os.Build
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.util.isPermissionGranted
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity

class GenerationResultCallback(
    private val activity: GenerationResultActivity,
    private val mode: Int
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        // Mode 0 expects a Boolean result and every other mode an ActivityResult, so a launcher
        // registered with the wrong mode fails with ClassCastException at the cast.
        when (mode) {
            0 -> {
                if (result as Boolean) {
                    activity.viewModel.value.run {
                        // The pending flag lets repeated true results export only once, until
                        // TrackedActionClick clears it again.
                        if (!activity.viewModel.value.pending) {
                            activity.viewModel.value.pending = true
                            val granted =
                                activity.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            // Below Android 10 writing to shared storage needs the permission first
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !granted) {
                                activity.saveLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            } else {
                                activity.viewModel.value.exportMedia(
                                    activity,
                                    SaveFileCallback(activity)
                                )
                            }
                        }
                    }
                }
            }
            else -> {
                GenerationResultActivity.handleActivityResult(activity, result as ActivityResult)
            }
        }
    }
}
