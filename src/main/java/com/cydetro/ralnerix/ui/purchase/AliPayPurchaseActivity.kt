/*
 * Shows a purchase screen and leaves the Alipay payment flow to AliPayBaseActivity, giving it the
 * payment API, device id, payer id and product id. A tap on the continue button runs startPayment
 * in a coroutine tied to this activity. The base class then reports progress through
 * onPaymentStarted, onPaymentFailed and onPaymentCleanup. Those callbacks show and dismiss the
 * loading dialog. On cleanup the purchase is recorded with PaywallManager, RESULT_OK is returned
 * to the caller and the screen closes.
 */
package com.cydetro.ralnerix.ui.purchase

import android.os.Bundle
import app.ralnerix.api.ApiServices
import app.dialog.LoadingDialog
import app.payment.AliPayBaseActivity
import app.payment.PaymentApi
import app.paywall.PaywallManager
import app.ui.DeviceInfo
import app.ui.ViewDecorUtils.enableEdgeToEdge
import app.ui.launchInActivity
import app.ui.ViewDecorUtils.setBackgroundFromResource
import app.ui.setDebouncedClickListener
import app.util.AppConfig
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import com.tencent.mmkv.MMKV

class AliPayPurchaseActivity : AliPayBaseActivity() {

    override fun getPaymentApi(): PaymentApi = ApiServices.payApi

    /**
     * Null until onCreate, so every use goes through a safe call.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun getImei(): String = DeviceInfo.imei

    /**
     * The app channel from AppConfig is what the base class receives as the payer id.
     */
    override fun getPayUserId(): String = AppConfig.channel

    // The 0.01 product is used while the one-penny flag is set
    val paySkuId: String =
        if (MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_ONE_PENNEY", false)) "cover_model_train_0.01_250305_su"
        else "cover_model_train_12_241231_su"

    private lateinit var layout: PurchaseLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(31)
        layout = PurchaseLayout(this)
        setContentView(layout)

        loadingDialog = LoadingDialog(this)

        // startPayment runs inside launchInActivity, so the payment coroutine is scoped to this
        // activity instance.
        layout.btnContinue.setDebouncedClickListener {
            val activity = this@AliPayPurchaseActivity
            activity.launchInActivity {
                startPayment(activity)
            }
        }
        layout.setPrice("12.00")
        layout.setBackgroundFromResource(R.drawable.bg_cover_welcome)
    }

    override fun onPaymentStarted() {
        loadingDialog?.setMessage(R.string.please_wait)
        loadingDialog?.show()
    }

    override fun onPaymentFailed() {
        loadingDialog?.dismissNow()
        ToastUtils.showToast(this, R.string.order_failed_hint)
    }

    /**
     * The purchase is recorded and the result is set before finish(), so the launching screen
     * receives RESULT_OK.
     */
    override fun onPaymentCleanup() {
        PaywallManager.onPurchaseCompleted()
        setResult(RESULT_OK)
        loadingDialog?.dismissNow()
        finish()
    }

    /**
     * Dismissing here keeps the dialog from outliving the activity's window if the flow is still
     * running.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismissNow()
    }

    companion object {
        const val placeholderCode = 0
    }
}
