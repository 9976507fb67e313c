/*
 * Runs a subscription purchase screen whose payment flow lives in AliPayBaseActivity; this class
 * supplies the payment API, device id and user id that flow needs, and reacts to its callbacks.
 * One loading dialog is shown when a payment starts and dismissed on failure or completion.
 * Completion sets RESULT_OK before finishing, so a caller waiting on an activity result can act on
 * it.
 */
package com.cydetro.ralnerix.ui.subscription

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.ralnerix.api.ApiServices
import com.cydetro.common.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.payment.AliPayBaseActivity
import app.payment.PaymentApi
import app.payment.PaymentState
import app.payment.PurchaseLambda
import app.payment.VipStatusLambda
import app.paywall.PaywallReporter
import app.paywall.SubscribeLayout
import app.facebook.LaunchReporter
import app.ui.DeviceInfo
import app.ui.ViewDecorUtils
import app.ui.setDebouncedClickListener
import app.util.AppConfig
import app.util.lockPortraitIfPhone
import app.ui.base.DelayedDismissDialog

class PayGuideActivity : AliPayBaseActivity() {
    private lateinit var vipLayout: SubscribeLayout
    private var loadingDialog: DelayedDismissDialog? = null
    private val productConfig: PaymentApi = ApiServices.payApi
    /**
     * Both ids are read once, when the activity is constructed, and the getters below return them
     * unchanged.
     */
    private val imei: String = DeviceInfo.getOrCreateImei()
    private val userId: String = AppConfig.appIdentifier

    override fun getPaymentApi() = productConfig

    override fun getImei(): String = imei

    override fun getPayUserId(): String = userId

    override fun onPaymentStarted() {
        (loadingDialog ?: DelayedDismissDialog(this).also { loadingDialog = it })
            .apply {
                progressPanel.setMessage(com.cydetro.common.R.string.loading_verifying)
                show()
            }
    }

    override fun onPaymentFailed() {
        loadingDialog?.dismissImmediately()
        ToastUtils.show(this, com.cydetro.common.R.string.tip_cancel_payment)
    }

    override fun onPaymentCleanup() {
        loadingDialog?.dismissImmediately()
        PaywallReporter.onPurchaseSuccess()
        // The result has to be set before finish() so the caller receives RESULT_OK; the launch
        // report is sent only when PaymentState.launchSource is not null.
        setResult(RESULT_OK)
        PaymentState.launchSource?.let { LaunchReporter.reportLaunch("PAYMENT", it) }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone(this)
        ViewDecorUtils.enableEdgeToEdge(this, 31)
        vipLayout = SubscribeLayout(this)
        vipLayout.selectPlan(true)
        setContentView(vipLayout)

        vipLayout.btnClose?.setDebouncedClickListener {
            finish()
        }

        vipLayout.tvRestore?.setDebouncedClickListener {
            checkPaymentStatus("subs_success", VipStatusLambda(this@PayGuideActivity))
        }

        vipLayout.btnConfirm?.setDebouncedClickListener {
            // The product id is read when the button is tapped, so it follows whichever plan is
            // selected at that moment, and the purchase runs on the IO dispatcher rather than the
            // main thread.
            lifecycleScope.launch(Dispatchers.IO, block = PurchaseLambda(vipLayout.currentProductId, this@PayGuideActivity))
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
