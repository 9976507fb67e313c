/*
 * Check function for checkPaymentStatus that queries the order again on every call.
 */
package app.payment

class OncePaymentCheckLambda(
    private val activity: AliPayActivity,
    private val orderId: String
) : suspend () -> Boolean? {
    override suspend operator fun invoke(): Boolean? {
        return activity.queryPaymentOrder(orderId)
    }
}
