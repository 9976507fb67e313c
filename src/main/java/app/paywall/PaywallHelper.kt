package app.paywall

import app.analytics.Analytics

/**
 * Reports the paywall moments the home and separation screens see.
 */
object PaywallHelper {

    /**
     * A screen saw the user turn VIP.
     */
    fun onVipActive() {
        Analytics.logEvent("vip_active")
    }

    /**
     * BillingUtils.permissionGranted asked for the paywall.
     */
    fun showPaywall() {
        Analytics.logEvent("paywall_show")
    }
}
