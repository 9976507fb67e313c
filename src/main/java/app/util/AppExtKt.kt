/*
 * Extension helpers shared across screens: a once-per-day check stored in MMKV, phone-only
 * portrait locking, uppercase MD5 hex, duration text, and intents for app settings, the store
 * listing and the pay guide. millisToLimitTime feeds formatDuration, and all three openPayGuide
 * forms end in the Context extension.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import core.BaseActivity
import app.billing.BillingUtils
import androidx.activity.result.ActivityResultLauncher
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.subscription.PayGuideActivity
import com.tencent.mmkv.MMKV
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 每天首次调用返回true，并记录当天日期
 */
fun updateNavVipDate():Boolean {
    // Formatted in the default locale and time zone, so the day boundary is the device's local
    // midnight; a missing key reads as an empty string, so the first call ever returns true.
    val date = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(Date())
    val navVipDate = MMKV.defaultMMKV().getString("navVipDate", "") ?: ""
    if (navVipDate == date){
        return false
    }else{
        MMKV.defaultMMKV().putString("navVipDate", date)
        return true
    }
}

/**
 * 锁竖屏
 */
@SuppressLint("SourceLockedOrientationActivity")
fun BaseActivity.lockPortraitIfPhone() {
    // Uses the isTablet resource flag, so devices where it is true keep whatever orientation they
    // already had.
    if(!resources.getBoolean(R.bool.isTablet)) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

/**
 * 是否横屏
 */
val ViewGroup.isLandscape get() =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * MD5摘要（大写十六进制）
 */
fun String.toMd5Upper():String{
    if (TextUtils.isEmpty(this)) return ""
    return try {
        val digest = MessageDigest.getInstance("MD5")
        val result = digest.digest(toByteArray())
        var sb = ""
        for (b in result) {
            //16进制数字转字符串
            var str = Integer.toHexString(b.toInt() and 0xFF)
            // Pads single-digit bytes so every byte gives two characters, e.g. 0x0A becomes 0a
            // rather than a; the 16-byte digest thus yields 32 characters.
            if (str.length == 1) {
                str = "0$str"
            }
            sb += str
        }
        sb.uppercase(Locale.getDefault())
    } catch (e:NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}

/**
 * 毫秒转时长（HH:mm:ss）
 */
fun Int.millisToLimitTime():String{
    // Integer division drops leftover milliseconds, e.g. 61500 becomes 61 seconds and then 01:01.
    return formatDuration(this/1000)
}

fun Context.openAppSettings() {
    val uri = Uri.parse("package:$packageName")
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
}

fun Context.openPayGuide(
    name: String,
    intentConfigurer: ActivityResultLauncher<Intent>? = null,
) {
    // A destroyed BaseActivity returns without launching anything; other contexts always launch.
    if (this is BaseActivity && isDestroyed) return
    val isVip = BillingUtils.isVip
    val intent = Intent(this, PayGuideActivity::class.java)
    intent.putExtra("config_name", name)
    // With a launcher, the pay guide's result goes back to whoever registered it; otherwise it is
    // a plain start with no result.
    if (intentConfigurer != null) {
        intentConfigurer.launch(intent)
    } else {
        startActivity(intent)
    }
}

fun View.openPayGuide(name: String) {
    context.openPayGuide(name)
}

/**
 * The static form; the launcher, when given, gets the pay guide's result.
 */
@JvmName("openPayGuideWith")
fun openPayGuide(context: Context, trackStr: String, safeActivityResultLauncher: ActivityResultLauncher<Intent>?) {
    context.openPayGuide(trackStr, safeActivityResultLauncher)
}

/**
 * 打开应用商店详情页
 */
fun Context.openMarketListing() {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse("market://details?id=$packageName")
    // Only starts when some app handles the market link, so without a store nothing happens
    // instead of a crash.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent, null)
    }
}

/**
 * 秒转时长（HH:mm:ss，不足一小时为mm:ss）
 */
fun formatDuration(inputSeconds: Int): String {
    val seconds = inputSeconds % 60
    val minutes = inputSeconds / 60 % 60
    // Hours are not wrapped at 24: 3725 gives 01:02:05, 125 gives 02:05, and 90000 gives 25:00:00.
    val hours = inputSeconds / 3600
    return if (hours > 0) {
        String.format("%02d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}

fun Activity.setContentLayout(layout: View) {
    val container = findViewById<ViewGroup>(android.R.id.content)
    // Clearing the content container first makes the new layout replace the current screen instead
    // of stacking on top of it.
    container.removeAllViews()
    container.addView(layout)
}
