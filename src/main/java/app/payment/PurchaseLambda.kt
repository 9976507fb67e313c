package app.payment

import kotlinx.coroutines.CoroutineScope

/**
 * The pay guide's confirm step: it pays the chosen plan's sign order, then polls the sign status
 * until the subscription shows up (VipStatusLambda updates VipManager on each poll). The product
 * id is null only while no plan is chosen, and then nothing is bought.
 */
class PurchaseLambda(
    private val productId: String?,
    private val activity: AliPayActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val productId = productId ?: return
        activity.payWithAlipay(productId) { VipStatusLambda(activity) }
    }
}
