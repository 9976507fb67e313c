package com.cydetro.ralnerix.ui.purchase

import app.payment.OncePaymentCheckLambda
import app.payment.payWithAlipay

/**
 * The purchase screen's continue step: it pays one order for the voice-training credit, then
 * polls that order until the pay server reports it paid.
 */
suspend fun startPayment(activity: AliPayPurchaseActivity) {
    activity.payWithAlipay(activity.paySkuId) { orderId -> OncePaymentCheckLambda(activity, orderId) }
}
