package app.paywall

import app.analytics.Analytics

/**
 * Reports that VIP came from a redeemed offer code rather than the pay guide.
 */
object PaywallLauncher {

    fun show() {
        Analytics.logEvent("redeem_success")
    }
}
