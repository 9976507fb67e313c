/*
 * Base activity that confirms an Alipay payment or signing by polling the pay server. A subclass
 * supplies the PaymentApi and the user and device values. checkPaymentStatus takes a check
 * function, such as OncePaymentCheckLambda or VipStatusLambda, and repeats it through
 * pollUntilTrue on the IO dispatcher. The open hooks run on the main thread: onPaymentStarted at
 * the start, onPaymentCleanup on success, and onPaymentFailed when polling ends without success or
 * throws.
 */
package app.payment

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics
import com.alipay.sdk.app.EnvUtils
import com.tencent.mmkv.MMKV
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AliPayActivity() : ComponentActivity() {

    /**
     * Registered while the activity is being constructed, because the activity result API needs
     * registration before the activity starts; the callback ignores every result.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    /**
     * The pay server and the two identity values sent with each query, in getter form: a property
     * named userId or deviceId would clash with Context's own getters.
     */
    abstract fun getPaymentApi(): PaymentApi
    abstract fun getPayUserId(): String
    abstract fun getImei(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        // The sandbox flag is read before super.onCreate, so the environment is set before a
        // subclass's own onCreate code runs.
        MMKV.defaultMMKV().run {
            /* 支付宝支付是否使用沙箱模式 */
            if (getBoolean("ALI__PAY_IS_USE_SAND_BOX", false)) {
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
            }
        }
        super.onCreate(savedInstanceState)
    }

    // Checks up to five times with growing pauses; a null result stops the polling.
    private suspend fun pollUntilTrue(check: suspend () -> Boolean?): Boolean {
        // The pauses add up to 8 seconds: the first check comes after 1 second and the fifth after
        // 8.
        val intervals = arrayOf(1, 1, 2, 2, 2)
        for (seconds in intervals) {
            delay(seconds * 1000L)
            // If a check returns null, for example an order reply without data, polling stops and
            // counts as a failure.
            val result = check() ?: return false
            if (result) {
                withContext(Dispatchers.Main) {
                    onPaymentCleanup()
                }
                return true
            }
        }
        return false
    }

    /**
     * Returns null when the reply carries no data, and pollUntilTrue takes that as a final answer.
     */
    suspend fun queryPaymentOrder(orderId: String): Boolean? {

        val status = getPaymentApi().queryOrder(
            orderId = orderId,
            userId = getPayUserId(),
            imei = getImei()
        )
        return status.data?.isTradeSuccess()
    }

    suspend fun queryVipStatus(): Boolean {
        val status = getPaymentApi().querySign(
            userId = getPayUserId(),
            imei = getImei(),
            userChannel = "singupcn"
        )
        // A missing data field counts as not signed, and the result is also stored through
        // AlipayManager.
        val result = status.data?.isSigned() == true
        AlipayManager.setVip(result)
        return result
    }

    open fun onPaymentStarted() {
    }

    open fun onPaymentFailed() {
    }

    open fun onPaymentCleanup() {
    }

    fun checkPaymentStatus(orderId: String, check: suspend () -> Boolean?) {
        lifecycleScope.launch(Dispatchers.Main) {
            onPaymentStarted()
        }
        val handler = PaymentErrorHandler(this)
        lifecycleScope.launch(handler + Dispatchers.IO) {
            if (pollUntilTrue(check)) {
                Analytics.logEvent(orderId = orderId)
            } else {
                withContext(Dispatchers.Main) {
                    onPaymentFailed()
                }
            }
        }
    }

    /**
     * Any exception thrown while polling ends in onPaymentFailed on the main thread, and
     * onPaymentCleanup is not called in that case.
     */
    class PaymentErrorHandler(private val activity: AliPayActivity) : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            activity.lifecycleScope.launch(Dispatchers.Main) { activity.onPaymentFailed() }
        }
    }

    companion object {
        const val INITIAL_RETRY = 0
    }
}
