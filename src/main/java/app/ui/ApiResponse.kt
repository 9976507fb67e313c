package app.ui

import app.network.ApiCall
import com.google.gson.annotations.SerializedName

/**
 * Gson reads "data" or "result" into data, and "code" or "errorCode" into code. Built directly,
 * status and code default to -1, which is not success.
 */
class ApiResponse<T>(
    @SerializedName("status")
    private val status: Int = -1,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName(value = "data", alternate = ["result"])
    val data: T? = null,
    @SerializedName(value = "code", alternate = ["errorCode"])
    val code: Int = -1,
    @Transient val error: Throwable? = null
) {
    /**
     * 判断当前响应结果是否为“成功状态”：status 或 code 为 0 即视为成功。
     */
    val isSuccess: Boolean
        @JvmName("isSuccessValue") get() = status == 0 || code == 0 // 成功状态码为 0

    /** The same as [isSuccess], for callers that call it. */
    fun isSuccess(): Boolean = isSuccess

    /** True while the call runs (code -2), for callers that call it. */
    fun isLoading(): Boolean = code == -2

    /**
     * 标记是否为“取消”：code = -2。
     */
    val isCancelled: Boolean
        get() = code == -2

    /**
     * 标记是否为“请求超时”：code = -3。
     */
    val isTimeout: Boolean
        get() = code == -3

    /**
     * 成功时把 [data] 交给 [handler] 处理，返回自身。
     */
    suspend fun onSuccess(handler: ApiCall.SuccessHandler): ApiResponse<T> {
        if (isSuccess) {
            // This also runs when data is null, because success only checks status and code.
            handler.handle(data)
        }
        return this
    }

    /** The same as [data], for callers that call a getter. */
    @JvmName("data")
    fun getData(): T? = data

    companion object
}
