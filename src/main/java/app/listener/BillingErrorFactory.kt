package app.listener

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Hears the purchase updates of a Google Play billing client and only logs them; source says
 * which setup installed it. A purchase made here grants nothing: VIP comes from the pay server.
 */
class BillingErrorFactory(private val source: Int) : PurchasesUpdatedListener {

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        Log.d("billing", "purchases updated ($source): code ${result.responseCode}, ${purchases?.size ?: 0} purchases")
    }
}
