package app.payment

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.util.PreferenceDelegate
import com.tencent.mmkv.MMKV
import java.util.Date
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AlipayManager {

    /**
     * VIP特权是否开启
     */
    private var enableVip by PreferenceDelegate(key = "KEY_ENABLE_VIP", defaultValue = false)

    /**
     * Any exception during the sign query leaves the user marked as not VIP.
     */
    private class VipErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            setVip(false)
        }
    }

    val vipStatus = MutableLiveData<Boolean?>()

    fun isVip() = vipStatus.value == true

    fun setVip(isVip: Boolean) {
        // The value starts as null, so the first call always proceeds, even with false.
        if (vipStatus.value == isVip) {
            return
        }
        vipState.isVip = if (isVip) "VIP" else "NOT_VIP"
        MMKV.defaultMMKV().putString("VIP", vipState.isVip)

        // LiveData.setValue is allowed only on the main thread, and a posted value shows up later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            vipStatus.value = isVip
        } else {
            vipStatus.postValue(isVip)
        }
    }

    /**
     * The debug screen's VIP switch. It sets the stored debug flag, which grants VIP without a
     * query from then on; the flag has no end date, so expire and userId are not kept.
     */
    fun setVipData(expire: Date, userId: String) {
        enableVip = true
        setVip(true)
    }

    /**
     * Turns the debug screen's VIP switch off again.
     */
    fun removeVip() {
        enableVip = false
        setVip(false)
    }

    fun checkAliPayment(api: PaymentApi, keyFrom: String, imei: String) {
        // The stored preference grants VIP without any network query.
        if (enableVip) {
            setVip(true)
            return
        }
        // GlobalScope ties the query to no screen, and a failed response counts as not VIP.
        GlobalScope.launch(VipErrorHandler() + Dispatchers.IO) {
            val status = api.querySign(keyFrom, imei, "singupcn")
            if (status.isSuccess()) {
                setVip(status.data?.isSigned() == true)
            } else {
                setVip(false)
            }
        }
    }
}
