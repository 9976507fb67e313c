package app.paywall

import app.analytics.Analytics

/**
 * Reports the outcome of a one-time purchase (a voice-training credit).
 */
object PaywallManager {

    /**
     * The pay server confirmed the order.
     */
    fun onPurchaseCompleted() {
        Analytics.logEvent("purchase_success")
    }
}
