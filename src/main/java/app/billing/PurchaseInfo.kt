package app.billing

/**
 * A bought product as the purchase event reports it: its id and its price as the store shows it.
 */
interface PurchaseInfo {
    val productId: String
    val price: String
}
