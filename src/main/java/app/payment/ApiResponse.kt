/*
 * Gson-mapped reply envelope from the pay server, where data and code also accept alternate JSON
 * keys.
 */
package app.payment

import com.google.gson.annotations.SerializedName

class ApiResponse<T>(

    @SerializedName("status")
    private val status: Int = -1,

    @SerializedName("msg")
    private val msg: String? = null,

    @SerializedName(value = "data", alternate = ["result"])
    val data: T? = null,

    @SerializedName(value = "code", alternate = ["errorCode"])
    private val code: Int = -1,

    error: Throwable? = null,
) {

    /**
     * Status and code both default to -1, so a reply that has neither field is a failure.
     */
    fun isSuccess(): Boolean {
        return status == 0 || code == 0
    }

    companion object
}
