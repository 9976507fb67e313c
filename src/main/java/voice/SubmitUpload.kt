/*
 * Sends the voice upload. The picked cover and audio are copied into cache files and posted to
 * uploadCover as one multipart form, with the name, description, app identifier and device id. As
 * a suspend function object, an instance can be passed wherever a call block is expected.
 */
package voice

import android.net.Uri
import app.ralnerix.api.ApiServices
import app.ui.ApiResponse
import app.ui.DeviceInfo
import app.util.AppConfig
import app.util.copyUriToCache
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Uploads the filled-in form: its name and description with copies of the picked cover and audio.
 */
class SubmitUpload(
    private val name: String,
    private val description: String,
    private val viewModel: UploadVoiceViewModel,
    private val coverUri: Uri,
    private val audioUri: Uri,
) : suspend () -> ApiResponse<Any> {
    override suspend fun invoke(): ApiResponse<Any> {
        val cover = coverUri.copyUriToCache("cover", null)
        val audio = audioUri.copyUriToCache("audio", null)
        val body = MultipartBody.Builder().run {
            setType(MultipartBody.FORM)
            addFormDataPart("name", name)
            addFormDataPart("description", description)
            addFormDataPart("keyfrom", AppConfig.appIdentifier)
            addFormDataPart("imei", DeviceInfo.imei)
            // A copy that came back null leaves its part out of the form instead of failing the
            // upload.
            cover?.let { addFormDataPart("cover", it.name, it.asRequestBody(MultipartBody.FORM)) }
            audio?.let { addFormDataPart("audio", it.name, it.asRequestBody(MultipartBody.FORM)) }
            build()
        }
        return ApiServices.serverApi.uploadCover(body)
    }
}
