/*
 * Wraps a server response: status, message, data (also read from "result") and code (also read
 * from "errorCode").
 */
package com.cydetro.common

import com.google.gson.annotations.SerializedName

class BaseModel<T>(
    @SerializedName("status") val status: Int = -1,
    @SerializedName("msg") val message: String? = null,
    @SerializedName("data", alternate = ["result"]) val data: T? = null,
    @SerializedName("code", alternate = ["errorCode"]) val code: Int = -1,
    throwable: Throwable? = null
) {
    /**
     * Either field being 0 counts as success; both default to -1, so a response carrying neither
     * field is not a success.
     */
    val isSuccess: Boolean get() = status == 0 || code == 0

    val isError: Boolean get() = code == -2

    suspend fun transform(
        block: suspend (T?) -> Unit
    ) = also {
        if (isSuccess) {
            block(data)
        }
    }

    companion object
}
