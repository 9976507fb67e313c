package app.payment

import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The purchase step both pay screens share. It creates an order for productId on the pay server
 * and hands the order string to the Alipay SDK off the main thread; the SDK's own answer is not
 * trusted, so it then polls the pay server with the check made for the order's id. A refused
 * order or a failed call ends in onPaymentFailed.
 */
suspend fun AliPayActivity.payWithAlipay(productId: String, check: (orderId: String) -> suspend () -> Boolean?) {
    val order = try {
        withContext(Dispatchers.IO) {
            val response = getPaymentApi().createOrder(
                productId = productId,
                userId = getPayUserId(),
                imei = getImei(),
                userChannel = "singupcn"
            )
            response.data?.takeIf { response.isSuccess() }?.also {
                PayTask(this@payWithAlipay).payV2(it.orderStr, true)
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
    if (order == null) {
        withContext(Dispatchers.Main) { onPaymentFailed() }
        return
    }
    checkPaymentStatus(order.orderId, check(order.orderId))
}
