/*
 * Builds one Facebook event whose JSON keys come from the SerializedName annotations. Every
 * default is evaluated at construction time. The event id is a UUID with its four hyphens removed,
 * which gives 32 hex characters. The time is the current epoch in seconds, for example
 * 1700000000123 ms becomes 1700000000. The user is a FacebookUser read from MMKV, and the extinfo
 * list holds package, version, OS, device, locale, timezone and screen details. forPurchase wraps
 * a PurchaseInfo as a "Purchase" event, which EventDispatcher.sendEvent can then report.
 */
package app.facebook

import android.os.Build
import app.billing.PurchaseInfo
import app.core.BaseApplication
import app.analytics.PackageInfoUtils
import app.ui.DeviceInfo
import app.util.AppConfig
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * 上报的 Facebook 事件，event_time 为 UNIX 时间戳（秒）。
 */
data class FacebookEvent(
    @SerializedName("event_name") val event: String,
    @SerializedName("event_id")
    val eventId: String = UUID.randomUUID().toString().replace("-", "").take(32),
    @SerializedName("event_time") val eventTime: Long = System.currentTimeMillis() / 1000,
    @SerializedName("user_data") val user: FacebookUser = FacebookUser(),
    @SerializedName("custom_data") val customData: FacebookCustomData? = null,
    @SerializedName("action_source") val actionSource: String = "app",
    @SerializedName("app_data")
    val appData: AppData = AppData(
        extInfo = listOf(
            "",                                 // 保留为空
            BaseApplication.getInstance().getPackageName(),       // 应用包名
            AppConfig.versionCode.toString(),                // 版本号
            PackageInfoUtils.getVersionName(BaseApplication.getInstance()),    // 版本名
            Build.VERSION.SDK_INT.toString(),                     // Android 版本号
            DeviceInfo.getSafeDeviceModel(),                            // 设备型号
            Locale.getDefault().toString(),               // 本地语言
            Calendar.getInstance().timeZone.getDisplayName(true, TimeZone.SHORT), // 时区
            "",                                 // 保留为空
            AppData.screenWidth,                                      // 屏幕宽度
            AppData.screenHeight,                                     // 屏幕高度
            AppData.pixelDensity,                                    // 像素密度
            Runtime.getRuntime().availableProcessors().toString(),                // CPU核心数
            "",                                 // 保留为空
            "",                                 // 保留为空
            Calendar.getInstance().timeZone.id           // 时区ID
        )
    ),
) {
    companion object {

        /**
         * 将 PurchaseInfo 转换为 FacebookEvent
         */
        fun forPurchase(purchase: PurchaseInfo): FacebookEvent {
            // A price that does not parse as a plain number, such as "$4.99" or "", becomes 0.0
            // instead of throwing. The currency keeps its empty default.
            val customData = FacebookCustomData(
                contentIds = listOf(purchase.productId),
                value      = purchase.price.toDoubleOrNull() ?: 0.0
            )
            // Only the name and custom data are given, so the id, timestamp, user and app data are
            // all filled from the defaults at this moment.
            return FacebookEvent(event = "Purchase", customData = customData)
        }

    }
}
