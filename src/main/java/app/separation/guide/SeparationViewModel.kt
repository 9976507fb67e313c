/*
 * Holds the guide's choices and runs one separation request from them. The choices are the source
 * type and style index as LiveData, plus a link, a file URI and a mode state. generateSeparation
 * checks a picked file's size and marks uiState busy. It then starts a coroutine that sends either
 * the link or an uploaded copy of the file to the server API. Both paths end in recordResult. On
 * success it posts DONE, bumps a stored counter and saves the returned MediaRecord in Room. On
 * failure it shows the server message and resets uiState to DEFAULT.
 */
package app.separation.guide

import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ralnerix.api.ApiServices
import app.ralnerix.api.ProgressFileRequestBody
import app.ralnerix.api.withCatching
import app.core.BaseApplication
import app.recorditem.RecordItemView
import app.ui.ApiResponse
import app.ui.DeviceInfo
import app.ui.launchInViewModelScope
import app.util.AppConfig
import app.util.copyUriToCache
import app.util.getFileSize
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.common.ToastUtils
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import search.Spacing
import com.cydetro.ralnerix.room.MediaRecord
import java.io.File
import java.util.Locale

class SeparationViewModel : ViewModel() {
    val sourceType = MutableLiveData(0)
    val styleIndex = MutableLiveData(0)
    internal val uiState = MutableLiveData(Spacing.DEFAULT)
    var link: String? = null
    var fileUri: Uri? = null
    /**
     * 0 (STATE_IDLE) is also the link path in generateSeparation, and 1 selects the file path.
     */
    var state = STATE_IDLE

    fun generateSeparation() {
        if (state == 1) {
            val fileUri = fileUri
            // A missing URI counts as size 0 and passes the check; byFile then resets uiState.
            val fileSize = if (fileUri != null) getFileSize(fileUri) else 0L
            val maxSizeMb = 45
            // Decimal megabytes, so 45,000,000 bytes. A 46,000,000-byte file is rejected with a
            // toast showing "45MB", and no request is made.
            val maxSize = 45L * 1000 * 1000
            if (fileSize > maxSize) {
                ToastUtils.show(
                    BaseApplication.getInstance().getString(
                        R.string.msg_video_less_than, String.format(
                            Locale.US,
                            "%dMB",
                            maxSizeMb
                        )
                    )
                )
                return
            }
        }

        // A null styleIndex falls back to the first style.
        val style = RecordItemView.styles[styleIndex.value ?: 0].label
        // Set synchronously, so this must run on the main thread; the later steps inside the
        // coroutine use postValue.
        uiState.value = Spacing(1, 0)
        launchInViewModelScope {
            // 0: separate from a link, 1: separate from a picked file
            if (state == 0) {
                byLink(style)
            } else if (state == 1) {
                byFile(style)
            }
        }
    }

    /** The file the guide was opened with: later starts take the file path. */
    fun updateSelectedMedia(uri: Uri) {
        state = 1
        fileUri = uri
    }

    private suspend fun byLink(style: String) {
        // A null link is sent as an empty string.
        val result = withCatching { ApiServices.serverApi.requestSeparation(link ?: "", style) }
        recordResult(result)
    }

    private suspend fun byFile(style: String) {
        val formBuilder = MultipartBody.Builder()
        formBuilder.addFormDataPart("separationService", style)
        formBuilder.addFormDataPart("keyfrom", AppConfig.appIdentifier)
        formBuilder.addFormDataPart("model", DeviceInfo.getSafeDeviceModel())
        // The form carries the style label, an app identifier, the device model and the imei next
        // to the audio part added below.
        formBuilder.addFormDataPart("imei", DeviceInfo.imei)

        // With no uri, or if the copy fails, this resets uiState to the default and returns before
        // recordResult.
        val outputFile: File = copyUriToCache(fileUri ?: return uiState.postValue(Spacing.DEFAULT), "separation", null)
            ?: return uiState.postValue(Spacing.DEFAULT)

        formBuilder.addFormDataPart(
            "audio",
            outputFile.name,
            ProgressFileRequestBody(
                0,
                outputFile,
                UploadProgressListener(this)
            )
        )

        val result = withCatching { ApiServices.serverApi.createSeparation(formBuilder.build()) }
        recordResult(result)
    }

    private suspend fun recordResult(response: ApiResponse<MediaRecord>) {
        if (response.isSuccess()) {
            uiState.postValue(Spacing.DONE)
            // Reads and then writes back a persistent count of successful separations.
            MMKV.defaultMMKV().putInt("separation_count", MMKV.defaultMMKV().getInt("separation_count", 0) + 1)

            RalneRixDatabase.instance.mediaRecordDao().insert(response.data)
        } else {
            val msg = response.msg
            // The toast is shown on the main thread, because this suspend function may be running
            // elsewhere.
            withContext(Dispatchers.Main) {
                Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show()
            }
            uiState.postValue(Spacing.DEFAULT)
        }
    }

    companion object {
        const val STATE_IDLE = 0
    }
}
