package app.ui

import android.os.Build
import android.os.SystemClock
import app.core.BaseApplication
import com.tencent.mmkv.MMKV
import java.util.UUID

/**
 * # DeviceInfo：设备信息聚合单例
 *
 * 提供应用所需的设备相关常用信息的惰性提供方式。
 *
 * 统一通过 lazy 实现“首次使用时初始化”，结果被缓存，后续访问线程安全。
 * IMEI 使用 MMKV 保存，清除数据前始终不变。
 *
 * ## 字段说明
 * | 字段         | 类型            | 含义                         | 初始化时机      | 备注 |
 * |--------------|-----------------|------------------------------|----------------|------|
 * | [imei]       | String          | 设备标识                     | 首次访问时      | 随机 UUID，保存在 MMKV |
 * | [bootTime]   | String          | 设备开机时刻，秒级时间戳     | 首次访问时      | 通过系统时间和开机时长计算 |
 * | [channel]    | String          | 渠道号                       | 首次访问时      | 取不到时为空字符串 |
 *
 * ## 用法示例
 * ```
 * val imei = DeviceInfo.imei
 * val channel = DeviceInfo.channel
 * ```
 */
object DeviceInfo {

    /**
     * Lazy, so MMKV is read only on first access. defaultMMKV() is asserted non-null, so MMKV must
     * be ready before then.
     */
    val imei: String by lazy { getOrCreateImei() }

    /**
     * The device id the launch report sends. The OAID SDK gives the app no id of its own, so it is
     * the imei.
     */
    val deviceId: String get() = imei

    val bootTime: String by lazy {
        // 用当前系统时间 - 开机运行时长，结果是“开机时刻（秒）”
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val currentTimeMillis = System.currentTimeMillis()
        // Example: now 10,000,000 ms and uptime 4,000,000 ms give 6,000,000 ms, so the result is
        // "6000". The value is cached, so later clock changes are not reflected.
        val monotonicStartTime = currentTimeMillis - elapsedRealtime
        (monotonicStartTime / 1000).toString()
    }

    val channel: String by lazy {
        // A null value becomes "".
        u2.a_2.b_2.a.b ?: ""
    }

    /**
     * 获取或创建一个持久化的 IMEI。
     * 使用 MMKV 确保在清除数据前始终返回相同的值。
     */
    fun getOrCreateImei(): String {
        var imei = MMKV.defaultMMKV()!!.getString("imei", "")
        // An empty stored value counts as missing. A new UUID is then generated and saved, and it
        // is returned from then on.
        if (imei.isNullOrEmpty()) {
            imei = UUID.randomUUID().toString()
            MMKV.defaultMMKV()!!.putString("imei", imei)
        }
        return imei
    }

    /**
     * 双重检查加锁，确保只初始化一次。
     */
    fun initialize(application: BaseApplication) {
        // The flag is checked again inside the lock, so concurrent callers run the setup only
        // once.
        if (!u2.b_2.a) {
            synchronized(u2.b_2::class.java) {
                if (!u2.b_2.a) {
                    u2.a_2.d(application)
                    u2.b_2.a = true
                }
            }
        }
    }

    /**
     * 过滤 Build.MODEL：只保留字母、数字和 . _ - /，空格替换为下划线。
     */
    fun getSafeDeviceModel(): String {
        val raw = Build.MODEL
        val sb = StringBuilder()
        for (ch in raw) {
            // Only ASCII letters, digits and . _ - / are kept, and spaces become '_'. Example:
            // "AB-1 (x)" gives "AB-1_x".
            if ((ch in 'a'..'z') || (ch in 'A'..'Z') || (ch in '0'..'9') || ch == '.' || ch == '_' || ch == '-' || ch == '/') {
                sb.append(ch)
            } else if (ch == ' ') {
                sb.append('_')
            }
            // 非法字符直接忽略
        }
        return sb.toString()
    }
}
