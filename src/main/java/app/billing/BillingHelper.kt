/*
 * Chains the billing client's two asynchronous steps, connecting and then querying subscriptions,
 * so that a caller passes only one success and one error callback. The callbacks shown elsewhere
 * in the app both end the connection.
 */
package app.billing

import app.purchase.BillingClientHolder
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryPurchasesParams

object BillingHelper {

    /**
     * Connects the client, then asks Google Play for the user's subscriptions. The purchases go to
     * onSuccess; a failed connection or query goes to onError.
     */
    fun queryPurchasesAsync(
        holder: BillingClientHolder,
        onSuccess: BillingSuccessCallback,
        onError: BillingErrorCallback,
    ) {
        val client = holder.billingClient
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // A failed setup goes straight to onError, and no query is made.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    onError(result)
                    return
                }
                val params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
                // Runs only after a successful connection, and the query's result code picks which
                // callback receives it.
                client.queryPurchasesAsync(params) { queryResult, purchases ->
                    if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        onSuccess(purchases)
                    } else {
                        onError(queryResult)
                    }
                }
            }

            // A later disconnect is ignored: nothing reconnects and neither callback runs.
            override fun onBillingServiceDisconnected() {
            }
        })
    }
}
