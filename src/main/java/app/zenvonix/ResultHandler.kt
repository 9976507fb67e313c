/*
 * Receives activity and permission results for ZenvoNixActivity and branches on a fixed mode
 * number, so one class serves several launchers. Each branch casts the untyped result to
 * ActivityResult, Uri? or Boolean, so the mode must match the contract of the launcher it is
 * registered with, or the cast throws. Avatar results go to the activity's first layout child,
 * which must be an AvatarNameView.
 */
package app.zenvonix

import com.cydetro.singwake.R
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import android.app.Activity
import android.net.Uri
import app.core.BaseApplication
import app.dialog.showOnce
import app.ui.launchInActivity
import app.util.getFileUri
import app.util.openAppSettings
import com.cydetro.common.ToastUtils
import com.cydetro.singwake.custom.ZenvoNixActivity
import java.io.File

/** Handles ActivityResult / permission-result callbacks for ZenvoNixActivity. */
internal class ResultHandler<T>(
    private val activity: ZenvoNixActivity,
    private val mode: Int,
) : ActivityResultCallback<T> {
    override fun onActivityResult(result: T) {
        when (mode) {
            0 -> {
                val r = result as ActivityResult
                // Only on RESULT_OK does the upload panel held in pickerView refresh its size.
                if (r.resultCode == Activity.RESULT_OK) (activity.pickerView.value as UploadPanelView).refreshSize()
            }
            1 -> {
                val r = result as ActivityResult
                // Processing the returned file runs in a coroutine started by launchInActivity.
                if (r.resultCode == Activity.RESULT_OK) activity.launchInActivity { activity.processUploadedFile(r, activity) }
            }
            2 -> {
                val r = result as ActivityResult
                if (r.resultCode == Activity.RESULT_OK) {
                    // Passes true after a successful result, unlike the false passed by the
                    // continue button.
                    activity.voiceViewModel.upload(true)
                }
            }
            3 -> {
                val r = result as ActivityResult
                if (r.resultCode == Activity.RESULT_OK) {
                    activity.voiceViewModel.upload(true)
                } else {
                    // A cancelled or failed result shows the rate_entry_buy dialog through
                    // showOnce.
                    showOnce(activity, "rate_entry_buy")
                }
            }
            4 -> {
                // A null uri is passed on and then ignored by setAvatarUri; if the first child is
                // not an AvatarNameView, nothing happens.
                val outUri = result as Uri?
                val avatarView = activity.layout.getChildAt(0) as? AvatarNameView
                avatarView?.setAvatarUri(outUri)
            }
            5 -> { // take photo using camera
                // The capture is read from camera.png in the external "camera" folder, the same
                // path the last branch gives takePictureLauncher, so both paths must stay
                // identical.
                if (result as Boolean) {
                    val page1 = activity.layout.getChildAt(0)
                    if (page1 is AvatarNameView) {
                        page1.setAvatarUri(
                            getFileUri(
                                BaseApplication.instance,
                                File(BaseApplication.instance.getExternalFilesDir("camera"), "camera.png")
                            )
                        )
                    }
                }
            }
            else -> { // permission granted: capture into camera.png, otherwise point to the app settings
                // On denial the user sees a toast and is sent to the app settings instead.
                if (result as Boolean) {
                    val uri = getFileUri(
                        BaseApplication.instance,
                        File(BaseApplication.instance.getExternalFilesDir("camera"), "camera.png")
                    )
                    activity.takePictureLauncher.launch(uri)
                } else {
                    ToastUtils.showToast(activity, R.string.permission_hint)
                    activity.openAppSettings()
                }
            }
        }
    }
}
