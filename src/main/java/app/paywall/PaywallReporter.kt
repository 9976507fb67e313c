package app.paywall

import app.analytics.Analytics

/**
 * Reports the outcomes of the subscription pay guide.
 */
object PaywallReporter {

    /**
     * The pay server confirmed the subscription.
     */
    fun onPurchaseSuccess() {
        Analytics.logEvent("subs_success")
    }
}
