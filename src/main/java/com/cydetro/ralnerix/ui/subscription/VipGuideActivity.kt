/*
 * Shows a Play Billing paywall through SubscriptionPresenter, which calls back here for loading,
 * product details, purchases and billing disconnects. onCreate builds the view and the loading
 * dialog and wires provisional buttons. When product details arrive, onProductDetails fills the
 * plan labels, binds the product-specific click handlers and starts the view's animator. A
 * completed purchase is reported for the selected SKU before the base handler runs, and the dialog
 * is dismissed on purchase, disconnect and destroy.
 */
package com.cydetro.ralnerix.ui.subscription

import app.analytics.Analytics
import android.os.Bundle
import android.text.SpannableStringBuilder
import app.ralnerix.api.ApiServices
import billing.PurchaseConfig
import billing.RestorePurchasesListener
import billing.Sku
import billing.SkuItem
import billing.SkuUtils
import billing.SubscriptionPresenter
import com.android.billingclient.api.Purchase
import app.dialog.LoadingDialog
import lists.ShowProgressCoroutine
import lists.ViewListUtils
import app.paywall.CurrentSkuClick
import paywall.DelayedAnimatorListener
import app.paywall.PaywallReporter
import app.paywall.PaywallView
import app.paywall.RestoreClick
import app.paywall.SkuOptionClick
import app.paywall.SkuOptionTap
import purchases.PurchaseQueries
import app.facebook.EventDispatcher
import app.facebook.FacebookEvent
import app.ui.ViewDecorUtils
import app.ui.getStringRes
import app.ui.setDebouncedClickListener
import app.util.AppConfig

class VipGuideActivity : SubscriptionPresenter() {

    private var vipView: PaywallView? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * The dev and production configs differ only in their SKU ids; both start with the name "vip",
     * which onCreate may overwrite.
     */
    override val purchaseConfig: PurchaseConfig = if (AppConfig.isDevEnv) {
        PurchaseConfig(
            configName = "vip",
            productCode = "V1.0.0_a",
            skus = ViewListUtils.listOf(
                SkuItem("0_week_all_6.99_240328_su", "6.99"),
                SkuItem("0_year_all_39.99_240328_su", "39.99")
            )
        )
    } else {
        PurchaseConfig(
            configName = "vip",
            productCode = "V1.0.0_a",
            skus = ViewListUtils.listOf(
                SkuItem("0_week_all_6.99_240708_vm", "6.99"),
                SkuItem("0_year_all_39.99_240708_vm", "39.99")
            )
        )
    }

    override val billingSettings = ApiServices.serverApi

    override fun showLoading() {
        // Does nothing until onCreate has created the dialog, because both calls are null-safe.
        loadingDialog?.setMessage(com.cydetro.common.R.string.loading_verifying)
        loadingDialog?.show()
    }

    override fun hideLoading() {
        super.hideLoading()
        loadingDialog?.dismiss()
    }

    override fun onProductDetails(details: ArrayList<Sku>) {
        super.onProductDetails(details)
        loadingDialog?.dismiss()

        // Only the first entry binds the subscribe button; if that lookup yields null, neither the
        // subscribe button nor the trial button below gets a listener.
        ShowProgressCoroutine.getOrNull(0,details)?.let { weekly ->
            vipView?.btnSubscribe?.run {
                setText(com.cydetro.common.R.string.vip_btn_subscribe)
                setDebouncedClickListener(SkuOptionTap(this@VipGuideActivity, weekly))
            }
        }

        // Falls back to the first lookup when the second yields null, so a single returned product
        // backs both buttons.
        val monthly = ShowProgressCoroutine.getOrNull(1,details) ?: ShowProgressCoroutine.getOrNull(0,details)
        monthly?.let {
            vipView?.btnTryFree?.run {
                setDebouncedClickListener(SkuOptionClick(this@VipGuideActivity,monthly))
            }
        }
        vipView?.tvRestore?.run { setDebouncedClickListener(RestoreClick(this@VipGuideActivity)) }

        ShowProgressCoroutine.getOrNull(0,details)?.let {
            vipView?.run {
                // The first product becomes the current SKU, so the confirm button and purchase
                // reporting use it until the user picks another; its animator starts after a 1500
                // ms delay.
                firstSku = it
                this.currentSku = it
                firstPlanView.text = SpannableStringBuilder(this.getStringRes(com.cydetro.common.R.string.vip_options_weekly))
                    .append("\n")
                    .append(this.buildPriceLabel(it))
                animator?.startDelay = 1500
                animator?.addListener(DelayedAnimatorListener(this, 2400))
                animator?.start()
            }
        }

        ShowProgressCoroutine.getOrNull(1,details)?.let {
            vipView?.run {
                secondSku = it
                secondPlanView.text = SpannableStringBuilder(this.getStringRes(com.cydetro.common.R.string.vip_options_monthly))
                    .append("\n")
                    .append(this.buildPriceLabel(it))
            }
        }

        // Binds confirm again, now to the view's current SKU; this runs even when details is
        // empty, as does the restore binding above.
        vipView?.btnConfirm?.run { setDebouncedClickListener(CurrentSkuClick(this@VipGuideActivity)) }
    }

    override fun onPurchaseDone(purchase: Purchase, skuType: String?) {
        loadingDialog?.dismiss()
        super.onPurchaseDone(purchase, skuType)
    }

    override fun onPurchaseCompleted(purchase: Purchase) {
        // The reported SKU is the one currently selected in the view, not one read from the
        // purchase; if purchaseConfig has no match, no event is sent.
        val skuId = vipView?.currentSku?.let { SkuUtils.getProductId(it) }
        purchaseConfig.findSku(skuId)?.let { FacebookEvent.forPurchase(it).let(EventDispatcher::sendEvent) }
        PaywallReporter.onPurchaseSuccess()
        loadingDialog?.dismiss()
        super.onPurchaseCompleted(purchase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs after super.onCreate, so anything the base reads during its own onCreate still
        // sees the initial "vip"; a missing extra resets the name to "vip".
        intent.getStringExtra("config_name").let { purchaseConfig.configName = it ?: "vip" }

        vipView = PaywallView(this)
        setContentView(vipView)

        // 初始化加载对话框
        loadingDialog = LoadingDialog(this)

        vipView?.btnClose?.run { setDebouncedClickListener { finish() } }

        vipView?.tvRestore?.setDebouncedClickListener { restorePurchases() }

        vipView?.btnConfirm?.setDebouncedClickListener { launchPurchase(null) }

        ViewDecorUtils.enableEdgeToEdge(this, 11)
    }

    private fun restorePurchases() {
        showLoading()
        Analytics.logEvent("subs_buyPage_restore")
        // The loading dialog is shown before the query, and the query result goes to
        // RestorePurchasesListener.
        PurchaseQueries.queryPurchases(client.billingClient, RestorePurchasesListener(this), 4)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 确保在Activity销毁时关闭Dialog
        loadingDialog?.dismissNow()
    }

    override fun onBillingDisconnected() {
        super.onBillingDisconnected()
        // A dropped billing connection also clears the dialog, so it is not left spinning.
        loadingDialog?.dismiss()
    }
}
