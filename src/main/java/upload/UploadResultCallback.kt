package upload

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.ViewModelProvider
import com.cydetro.ralnerix.ui.more.upload.UploadVoiceActivity

/**
 * A picked file for the upload form: [type] 0 is the audio, 1 the cover image. Leaving the
 * picker without a file keeps the one picked before.
 */
class UploadResultCallback(private val activity: UploadVoiceActivity, private val type: Int) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(result: Uri?) {
        if (result == null) return
        val viewModel = ViewModelProvider(activity)[ExportViewModel::class.java]
        if (type == 0) viewModel.audioUri.value = result else viewModel.coverUri.value = result
    }
}
