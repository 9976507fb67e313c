package app.billing

import android.util.Log
import app.purchase.BillingClientHolder
import com.android.billingclient.api.BillingResult

/**
 * Takes a failed connection or query of BillingHelper.queryPurchasesAsync: it logs the answer
 * and closes the client's connection.
 */
class BillingErrorCallback(private val holder: BillingClientHolder) : (BillingResult) -> Unit {

    override fun invoke(result: BillingResult) {
        Log.d("billing", "query failed: code ${result.responseCode} ${result.debugMessage}")
        holder.billingClient.endConnection()
    }
}
