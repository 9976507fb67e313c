/*
 * Runs a voice-model training upload. It builds a multipart request from the model name, a fetched
 * train id and device fields, then either the nonblank YouTube URLs or the cached audio files with
 * per-file progress, plus a required avatar. It sends the request and stores the returned record.
 * The outcome goes out through LiveData: uiState moves from UPLOADING with a percent to UPLOADED,
 * or back to DEFAULT on failure, and errorCode takes a value on network errors. upload() runs
 * uploadInner in viewModelScope with a handler that resets the state if anything throws. The
 * balance field is refreshed at creation, before YouTube uploads and after failures.
 */
package app.custom.voice

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ralnerix.api.ApiServices
import app.analytics.Analytics
import app.billing.BillingUtils
import app.ralnerix.api.ErrorChecker
import app.ralnerix.api.ProgressFileRequestBody
import app.ralnerix.api.withCatching
import app.audio.AudioCache
import app.core.BaseApplication
import app.ui.DeviceInfo
import app.util.AppConfig
import app.util.copyUriToCache
import app.util.getFileUri
import com.cydetro.ralnerix.R
import app.util.setValueIfChanged
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.common.ToastUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ZenvoNixViewModel : ViewModel() {
    
    val uiState = MutableLiveData(UiState.DEFAULT)
    /**
     * In YouTube mode only entries whose url is not blank are sent, so empty placeholder entries
     * add nothing.
     */
    val audioItems = MutableLiveData(listOf(AudioSource(), AudioSource.start()))
    val guideStep = MutableLiveData(EditRecordLayout.GUIDE)

    /** The step, under the names the sample views use. */
    val currentStep get() = guideStep
    val mode get() = guideStep
    /**
     * Must point to a readable image before upload; if it is null or the copy fails, the upload
     * stops in DEFAULT with no toast.
     */
    var avatarUri: Uri? = null
    /**
     * Read while the request is built, so it must be set before upload is called; it, not the
     * upload argument, picks URLs or files.
     */
    var fromYoutube = false
    var modelName = ""
    /**
     * Holds the last successfully fetched balance; a failed fetch leaves the old value in place.
     */
    var balance = 0
    /**
     * Stays 0 until a network failure while starting training sets it to 1910.
     */
    val errorCode = MutableLiveData(0)
    
    /**
     * handleException cannot suspend, so it launches a coroutine in viewModelScope to call the
     * suspending checkAssetBalance after resetting the state.
     */
    private inner class UploadExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            viewModelScope.launch {
                ToastUtils.showToast(R.string.live_view_rvc_train_failed)
                uiState.value = UiState.DEFAULT
                checkAssetBalance()
            }
        }
    }
    
    init {
        viewModelScope.launch {
            checkAssetBalance()
        }
    }
    
    // The flag passed in only decides whether the balance is refreshed and checked first;
    // the audio source is chosen by the fromYoutube property.
    private suspend fun uploadInner(fromYoutube: Boolean) {
        
        uiState.value = UiState.UPLOADING
        if (fromYoutube) {
            checkAssetBalance()
            // A zero or negative balance ends a YouTube upload silently, with no toast or error
            // code.
            if (balance <= 0) {
                uiState.value = UiState.DEFAULT
                return
            }
        }
        val trainInfoResult = withCatching { ApiServices.serverApi.getTrainId() }
        if (!trainInfoResult.isSuccess()) {
            ToastUtils.showToast(R.string.live_view_rvc_train_failed)
            uiState.value = UiState.DEFAULT
            checkAssetBalance()
            return
        }
        val trainId = trainInfoResult.data?.trainId
        val multipartBody = MultipartBody.Builder().run {
            addFormDataPart("modelName", modelName)
            // A missing train id is sent as an empty string rather than stopping the upload.
            addFormDataPart("trainId", trainId ?: "")
            addFormDataPart("keyfrom", AppConfig.appIdentifier)
            addFormDataPart("model", DeviceInfo.getSafeDeviceModel())
            addFormDataPart("imei", DeviceInfo.imei)
            if (this@ZenvoNixViewModel.fromYoutube) {
                audioItems.value?.filter { it.url.isNotBlank() }?.forEach {
                    addFormDataPart("audioType", "YOUTUBE")
                    addFormDataPart("audioUrl", it.url)
                }
                // URL uploads carry no file bytes to track, so progress jumps straight to 100.
                uiState.value = UiState.UPLOADING.copy(task = 100)
            } else {
                val audioFiles = AudioCache.files()
                val totalBytes = AudioCache.totalBytes()
                // There is one slot per file, indexed as in audioFiles. The listener sums every
                // slot, so the percent covers all files together.
                val progresses = LongArray(audioFiles.size)
                val progressCallback = UploadProgressListener(progresses, totalBytes, this@ZenvoNixViewModel)
                audioFiles.forEachIndexed { index, file ->
                    addFormDataPart(
                        "audioFile", file.name, ProgressFileRequestBody(
                            index,
                            file,
                            progressCallback
                        )
                    )
                    // Each file part is followed by its type part, so types pair with files by
                    // order. Names starting with "audio-" count as FILE_SYSTEM and all others as
                    // RECORDED.
                    addFormDataPart("audioType", if (file.name.startsWith("audio-")) "FILE_SYSTEM" else "RECORDED")
                }
            }
            val avatarCacheDir = File(BaseApplication.instance.cacheDir.absolutePath, "avatar")
            (avatarUri?.run {
                copyUriToCache(this, "avatar", avatarCacheDir.absolutePath)
            }).let { file ->
                if (file == null || !file.exists()) {
                    uiState.value = UiState.DEFAULT
                    // This return leaves uploadInner itself through the inline run and let
                    // lambdas, so no request is sent.
                    return
                }
                addFormDataPart("modelAvatar", file.name, file.asRequestBody(MultipartBody.FORM))
            }
            build()
        }
        Analytics.logEvent("myVoice_uploadFiles_start")
        val trainResult = withCatching {
            ApiServices.serverApi.startTraining(multipartBody)
        }
        if (!trainResult.isSuccess()) {
            // Network failures surface through errorCode instead of the failure toast.
            if (ErrorChecker.isNetworkError(trainResult)) {
                errorCode.setValueIfChanged(1910)
            } else {
                ToastUtils.showToast(R.string.live_view_rvc_train_failed)
            }
            uiState.value = UiState.DEFAULT
            checkAssetBalance()
            Analytics.logEvent("myVoice_uploadFiles_failed")
            return
        }
        // The record is stored only after a successful start, before the state becomes UPLOADED.
        RalneRixDatabase.instance.voiceTrainDao().insert(trainResult.data)
        uiState.value = UiState.UPLOADED
        Analytics.logEvent("myVoice_uploadFiles_success")
    }
    
    /**
     * Takes the avatar photo into the camera file that the photo result reads back.
     */
    fun takePicture(launcher: ActivityResultLauncher<Uri>) {
        val app = BaseApplication.instance
        // The file path is fixed, so every call hands the camera the same target file.
        launcher.launch(getFileUri(app, File(app.getExternalFilesDir("camera"), "camera.png")))
    }

    fun upload(fromYoutube: Boolean) {
        val exceptionHandler = UploadExceptionHandler()
        viewModelScope.launch(exceptionHandler) { uploadInner(fromYoutube) }
    }
    
    /**
     * A failed or empty response leaves balance unchanged, so callers see the last known value.
     */
    suspend fun checkAssetBalance() {
        val balanceResult = withCatching {
            ApiServices.serverApi.getAssetBalance(
                DeviceInfo.imei, AppConfig.channel, "cover_model_train_point", AppConfig.appIdentifier
            )
        }
        val balance = balanceResult.data?.balance
        if (balanceResult.isSuccess() && balance != null) {
            // A balance above 1 is logged as an analytics event, but it is still stored below.
            if (balance > 1) {
                Analytics.logEvent(
                    "error_balance", extraParams = "{ isVip: ${BillingUtils.isVip()}, balance: $balance imei: ${DeviceInfo.imei} }"
                )
            }
            this@ZenvoNixViewModel.balance = balance
        }
    }
}
