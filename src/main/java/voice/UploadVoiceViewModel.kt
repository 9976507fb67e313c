package voice

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ui.ApiResponse

/**
 * What the upload form holds while it is filled in: the name, the description, the picked cover
 * and audio, and the state of the upload.
 */
class UploadVoiceViewModel : ViewModel() {

    var name = ""

    var description = ""

    val coverUri = MutableLiveData<Uri?>()

    val audioUri = MutableLiveData<Uri?>()

    val uploadState = MutableLiveData<ApiResponse<Any>>()
}
