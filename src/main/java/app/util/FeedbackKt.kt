/*
 * Builds and opens a support email whose subject carries the app name and a VIP flag, and whose
 * body carries the version, device, OS release and a feedback id made of today's date, the current
 * milliseconds and a two-letter country code. The country code falls back to matching the English
 * country name, and then to UNDEF. The same id is posted to the server and logged to analytics
 * inside launchInActivity, which the email intent does not wait for.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import app.ralnerix.api.ApiServices
import app.analytics.Analytics
import app.analytics.PackageInfoUtils
import app.billing.BillingUtils
import app.ui.DeviceInfo
import app.ui.launchInActivity
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Context.sendFeedbackEmail() {
    val email = getString(R.string.feedback_mail)
    val appString = getString(R.string.app_name)
    val subject =
        "Support for Android $appString#${if (BillingUtils.isVip) 1 else 0}"
    // 反馈编号：日期 + 时间戳 + 国家代码
    val feedbackId =
        SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Date()) + System.currentTimeMillis()
            .toString() +
                ((Locale.getDefault().country ?: "").takeIf { it.matches("^[A-Za-z]{2}$".toRegex()) }
                    ?: Locale.getDefault().getDisplayCountry(Locale.ENGLISH)
                        .let { displayCountry ->
                            Locale.getISOCountries().find { country ->
                                displayCountry == Locale("", country).getDisplayCountry(Locale.ENGLISH)
                            } ?: "UNDEF"
                        })
    // The server post and the analytics event share feedbackId, so both can be matched to the
    // number shown in the email body; a missing appsflyer_id falls back to DeviceInfo.imei.
    launchInActivity {
        "{\"appsflyer_id\":\"${MMKV.defaultMMKV().getString("appsflyer_id", DeviceInfo.imei)}\"}".let { eventInfo ->
            ApiServices.serverApi.postEmailEventInfo(feedbackId, eventInfo)
        }
        val message = feedbackId
        Analytics.logEvent("email_feedback", Build.MODEL, message)
    }
    val text =
        "v${PackageInfoUtils.getVersionName(this)} - ${Build.MODEL} - android " +
                "${Build.VERSION.RELEASE}\n#${feedbackId}"
    // SENDTO with a bare mailto: URI narrows the chooser to email apps, and the address travels in
    // EXTRA_EMAIL.
    val emailIntent = Intent(
        Intent.ACTION_SENDTO, Uri.parse("mailto:")
    )
        .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<br/><br/><br/><br/>$text"))
    // If starting the chooser throws, the exception is caught and a toast is shown instead.
    try {
        startActivity(Intent.createChooser(emailIntent, ""))
    } catch (e: Exception) {
        ToastUtils.show(this, R.string.mail_error)
    }
}
