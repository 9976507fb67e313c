/*
 * Sells one in-app product through Google Play billing on top of SubscriptionPresenter, which
 * receives the product list and the server API. The base presenter loads product details and hands
 * them to onDetailsLoaded. That method fills in the price and rebinds the continue button to the
 * loaded item. Each purchase outcome callback dismisses the loading dialog and then defers to the
 * base class. A successful purchase also sends a Facebook purchase event when the bought product
 * is in the config.
 */
package com.cydetro.ralnerix.ui.purchase

import android.graphics.BitmapFactory
import android.os.Bundle
import app.ralnerix.api.ApiServices
import app.ralnerix.api.CoverApi
import app.background.BitmapBackground
import app.dialog.LoadingDialog
import app.facebook.EventDispatcher
import app.facebook.FacebookEvent
import app.purchase.PurchaseLayout
import app.subscription.ProductConfig
import app.subscription.PurchaseUtils
import app.subscription.Sku
import app.subscription.SkuProduct
import app.subscription.SubscriptionPresenter
import app.ui.ViewDecorUtils.enableEdgeToEdge
import app.ui.setDebouncedClickListener
import app.util.AppConfig
import com.android.billingclient.api.Purchase
import com.cydetro.ralnerix.R

class PurchaseActivity : SubscriptionPresenter() {

    /**
     * Both branches share the name, version label, price and type. Only the product id differs,
     * chosen by AppConfig.isDevEnv.
     */
    override val productConfig = if (AppConfig.isDevEnv) {
        ProductConfig(
            "Purchase",
            "V1.0.0_b",
            listOf(
                SkuProduct("0_custom_voice_4_99_240412_all", "4.99", "inapp")
            )
        )
    } else {
        ProductConfig(
            "Purchase",
            "V1.0.0_b",
            listOf(
                SkuProduct("0_custom_voice_4_99_240708_all", "4.99", "inapp")
            )
        )
    }

    override val paymentConfig: CoverApi = ApiServices.serverApi

    private var loadingDialog: LoadingDialog? = null

    override fun onPurchaseCancelled(purchase: Purchase?, productId: String?) {
        loadingDialog?.dismiss()
        super.onPurchaseCancelled(purchase, productId)
    }

    /**
     * Called from the base class. Each outcome callback below dismisses this dialog before calling
     * super.
     */
    override fun showLoading() {
        loadingDialog?.setMessage(R.string.please_wait)
        loadingDialog?.show()
    }

    private lateinit var layout: PurchaseLayout

    /**
     * Only the first Sku is used. An empty list returns early and leaves the listener from
     * onCreate in place.
     */
    override fun onDetailsLoaded(details: ArrayList<Sku>) {
        super.onDetailsLoaded(details)
        val item = details.getOrNull(0) ?: return
        // Prefers the newer one-time offer price and falls back to the legacy skuDetails price,
        // then to "--". Example: if productDetails is null and skuDetails.price is "$4.99", the
        // button shows "$4.99".
        var price =
            item.productDetails?.oneTimePurchaseOfferDetails?.formattedPrice
        if (price == null) {
            price = item.skuDetails?.price
        }
        layout.setPrice(price ?: "--")
        // Replaces the onCreate listener, so later taps pass the loaded item instead of null.
        layout.btnContinue.setDebouncedClickListener { launchPurchase(item) }
    }

    override fun onPurchaseFailed(purchase: Purchase?, productId: String?) {
        loadingDialog?.dismiss()
        super.onPurchaseFailed(purchase, productId)
    }

    override fun onPurchasePending(purchase: Purchase?) {
        loadingDialog?.dismiss()
        super.onPurchasePending(purchase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layout = PurchaseLayout(this)
        enableEdgeToEdge(31)
        setContentView(layout)

        loadingDialog = LoadingDialog(this)

        // Until details load, taps call launchPurchase with no item.
        layout.btnContinue.setDebouncedClickListener { launchPurchase(null) }

        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_cover_welcome)
        window.setBackgroundDrawable(BitmapBackground(bitmap!!, true))
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismissNow()
    }

    override fun onPurchaseSucceeded(purchase: Purchase?) {
        // The id is extracted only for a non-null purchase. The Facebook event is sent only when
        // that id matches a configured product.
        val purchasedProductId = purchase?.run { PurchaseUtils.productIdOf(purchase) }
        val uniProduct = productConfig.findProduct(purchasedProductId)
        if (uniProduct != null) {
            EventDispatcher.sendEvent(FacebookEvent.forPurchase(uniProduct))
        }

        loadingDialog?.dismiss()
        super.onPurchaseSucceeded(purchase)
    }
}
