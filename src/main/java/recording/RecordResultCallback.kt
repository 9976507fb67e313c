package recording

import androidx.activity.result.ActivityResultCallback
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.record.RecordActivity

/**
 * The microphone permission answer: granted starts the recording the tap asked for, denied says
 * where to allow it.
 */
class RecordResultCallback(private val activity: RecordActivity) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(granted: Boolean) {
        if (granted) {
            activity.viewModel.toggleRecording()
        } else {
            ToastUtils.showToast(activity, R.string.permission_hint)
        }
    }
}
