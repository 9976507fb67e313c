/*
 * BillingClientHolder can only be made through its builder: callers set a config and a purchases
 * listener in any order, chaining the setters, and then call build once.
 */
package app.purchase

import android.content.Context
import app.listener.BillingErrorFactory
import com.android.billingclient.api.BillingClient

/**
 * A Google Play billing client made by BillingClientBuilder.
 */
class BillingClientHolder private constructor(val billingClient: BillingClient) {

    class BillingClientBuilder(private val context: Context) {
        private var purchaseConfig: PurchaseConfig? = null
        private var purchasesListener: BillingErrorFactory? = null

        fun setPurchaseConfig(config: PurchaseConfig): BillingClientBuilder {
            purchaseConfig = config
            return this
        }

        /**
         * The listener the client tells about purchase updates.
         */
        fun setBillingErrorFactory(listener: BillingErrorFactory): BillingClientBuilder {
            purchasesListener = listener
            return this
        }

        /**
         * The listener is set only if one was given, and pending purchases are enabled only when
         * the config asks for them; autoAcknowledge is not read here.
         */
        fun build(): BillingClientHolder {
            val builder = BillingClient.newBuilder(context)
            purchasesListener?.let { builder.setListener(it) }
            if (purchaseConfig?.enablePendingPurchases == true) {
                builder.enablePendingPurchases()
            }
            return BillingClientHolder(builder.build())
        }
    }
}
