package app.ralnerix.api

import app.ui.ApiResponse

/** The code of a call that threw (no answer, or one that could not be read). */
const val NETWORK_ERROR_CODE = -3

/** The code of a call still running. */
const val LOADING_CODE = -2

fun <T> ApiResponse.Companion.loading(): ApiResponse<T> = ApiResponse(code = LOADING_CODE)

fun <T> ApiResponse.Companion.failed(code: Int, e: Throwable?): ApiResponse<T> =
    ApiResponse(code = code, error = e)

/** True for a call that threw rather than being answered, see withCatching. */
val ApiResponse<*>.isNetworkError: Boolean
    get() = code == NETWORK_ERROR_CODE

object ErrorChecker {
    fun isNetworkError(response: ApiResponse<*>): Boolean = response.isNetworkError
}
