package app.billing

/**
 * A store product the subscribe views hold as their current choice; the pay guide itself
 * buys by product id (SubscribeLayout.currentProductId).
 */
class Sku(val productId: String)
