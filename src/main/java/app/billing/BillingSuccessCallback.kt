package app.billing

import android.util.Log
import app.purchase.BillingClientHolder
import com.android.billingclient.api.Purchase

/**
 * Takes the answer of BillingHelper.queryPurchasesAsync: it logs how many purchases Google Play
 * reported and closes the client's connection. The purchases grant nothing; VIP comes from the
 * pay server.
 */
class BillingSuccessCallback(private val holder: BillingClientHolder) : (List<Purchase>) -> Unit {

    override fun invoke(purchases: List<Purchase>) {
        Log.d("billing", "${purchases.size} purchases")
        holder.billingClient.endConnection()
    }
}
