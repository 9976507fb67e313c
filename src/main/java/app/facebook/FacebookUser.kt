/*
 * user_data block of a Facebook event. Each default is read from the default MMKV instance when an
 * instance is created, and a missing value becomes an empty string. external_id uses the stored
 * "fingerprint" entry, fbc reuses EventDispatcher.getSavedFingerprint, and emails stay null unless
 * supplied.
 */
package app.facebook

import com.google.gson.annotations.SerializedName
import com.tencent.mmkv.MMKV

// ------------------- 用户数据 -------------------
data class FacebookUser(
    @SerializedName("em") val emails: List<String>? = null,
    @SerializedName("external_id") val externalId: String = MMKV.defaultMMKV().getString("fingerprint", null) ?: "",        // 用户唯一标识
    @SerializedName("fbc") val fbc: String = EventDispatcher.getSavedFingerprint(),              // Facebook 浏览器ID Cookie
    @SerializedName("fbp") val fbp: String = MMKV.defaultMMKV().getString("", null)?.let {
        if (it.startsWith("")) it else ""
    } ?: "",               // Facebook 浏览器固定ID Cookie
    @SerializedName("client_ip_address") val ipAddress: String = MMKV.defaultMMKV().getString("", null) ?: "",  // 用户真实IP地址
    @SerializedName("client_user_agent") val userAgent: String = MMKV.defaultMMKV().getString("", null) ?: ""   // 客户端UA
)
