/*
 * Click handler that opens web page type 0 and then logs the privacy-click analytics event.
 */
package app.paywall

import app.analytics.Analytics
import android.content.Context
import android.view.View
import app.web.WebPages

class PrivacyClickListener(private val context: Context) : Function1<View, Unit> {
    override fun invoke(it: View) {
        WebPages.open(context, type = 0)
        // 上报隐私政策点击
        Analytics.logEvent("subs_buyPage_privacy")
    }
}
