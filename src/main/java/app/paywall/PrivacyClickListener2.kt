/*
 * Click handler that opens the legal page with document type 0 and then logs the privacy analytics
 * event.
 */
package app.paywall

import android.content.Context
import android.view.View
import app.analytics.Analytics
import app.legal.LegalPages

class PrivacyClickListener2(
    private val context: Context
) : (View) -> Unit {
    override fun invoke(view: View) {
        LegalPages.open(context, docType = 0)
        Analytics.log("subs_buyPage_privacy")
    }
}
