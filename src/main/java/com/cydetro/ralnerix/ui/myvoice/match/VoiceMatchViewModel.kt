package com.cydetro.ralnerix.ui.myvoice.match

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.BaseApplication
import app.ralnerix.api.ApiServices
import app.ralnerix.api.loading
import app.ralnerix.api.withCatching
import app.ui.ApiResponse
import app.ui.DeviceInfo
import app.util.AppConfig
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import timbre.TimbreInfo
import viewmodel.VoiceRecorder

/**
 * The take of a voice test and its match: a take of a minute or more is sent to the closest-timbre
 * service, whose answer is polled until the match is done.
 */
open class VoiceMatchViewModel : ViewModel() {

    private val recorder = VoiceRecorder()
    private var file: File? = null
    private var timer: Job? = null

    val isRecording = MutableLiveData(false)

    /** The length of the take in milliseconds, counted in whole seconds. */
    val duration = MutableLiveData(0L)

    /** Null until a take is sent, loading while it is matched, then the service's answer. */
    val match = MutableLiveData<ApiResponse<TimbreInfo>?>(null)

    /**
     * Starts a new take, or ends the running one; a take shorter than a minute is not sent.
     */
    fun toggleRecording() {
        if (isRecording.value == true) {
            stopRecording()
            return
        }
        file?.delete()
        val output = File(BaseApplication.app.cacheDir, "match-${System.currentTimeMillis()}.wav")
        recorder.start(output)
        file = output
        duration.value = 0L
        isRecording.value = true
        timer = viewModelScope.launch {
            while (true) {
                delay(1000)
                duration.value = (duration.value ?: 0L) + 1000
            }
        }
    }

    private fun stopRecording() {
        timer?.cancel()
        timer = null
        recorder.stop()
        isRecording.value = false
        val take = file ?: return
        if ((duration.value ?: 0L) < MIN_DURATION) return
        match.value = ApiResponse.loading()
        viewModelScope.launch {
            match.value = withCatching { findClosestTimbre(take) }
        }
    }

    private suspend fun findClosestTimbre(take: File): ApiResponse<TimbreInfo> {
        val body = MultipartBody.Builder().run {
            setType(MultipartBody.FORM)
            addFormDataPart("imei", DeviceInfo.imei)
            addFormDataPart("keyfrom", AppConfig.appIdentifier)
            addFormDataPart("audio", take.name, take.asRequestBody(MultipartBody.FORM))
            build()
        }
        var answer = ApiServices.serverApi.findClosestTimbre(body)
        val processId = answer.data?.processId
        if (!answer.isSuccess || processId.isNullOrEmpty()) return answer
        // The service answers GENERATING until the match is done.
        while (answer.isSuccess && answer.data?.generationStatus == GENERATING) {
            delay(POLL_INTERVAL)
            answer = ApiServices.serverApi.getClosestTimbreStatus(processId, DeviceInfo.imei, AppConfig.appIdentifier, true)
        }
        return answer
    }

    override fun onCleared() {
        recorder.release()
        file?.delete()
    }

    private companion object {
        const val MIN_DURATION = 60000L
        const val POLL_INTERVAL = 3000L
        const val GENERATING = "GENERATING"
    }
}
