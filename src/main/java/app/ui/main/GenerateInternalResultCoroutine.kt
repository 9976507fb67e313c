package app.ui.main

import app.ralnerix.api.ApiServices
import app.ui.ApiResponse
import com.cydetro.ralnerix.room.SongEntity
import okhttp3.MultipartBody

class GenerateInternalResultCoroutine(private val request: MultipartBody.Builder) {

    suspend operator fun invoke(): ApiResponse<SongEntity> {
        // Sends the built request to generateCover and returns the untyped response.
        return ApiServices.serverApi.generateCover(request.build())
    }

}
