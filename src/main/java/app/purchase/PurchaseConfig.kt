package app.purchase

/**
 * How the Google Play billing client is set up: whether it accepts purchases that are still
 * pending, and whether new purchases are acknowledged without asking (nothing on the start path
 * buys through Google Play, so nothing reads this one yet).
 */
class PurchaseConfig(val enablePendingPurchases: Boolean, val autoAcknowledge: Boolean)
