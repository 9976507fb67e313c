package app.ui.main

import app.ralnerix.api.ApiServices
import w7.z_2

class GenerateInternalResultCoroutine(private val request: z_2.a_2) {

    suspend operator fun invoke(): Any? {
        // Sends the request's c() value to generateCover and returns the untyped response.
        return ApiServices.serverApi.generateCover(request.c())
    }

}
