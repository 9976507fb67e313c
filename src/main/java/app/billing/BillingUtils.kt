package app.billing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.payment.VipManager

/**
 * The paid-or-not questions the screens ask, answered from VipManager: paid means VIP, which
 * only the pay server, a redeemed code or the debug switch sets.
 */
object BillingUtils {

    @get:JvmName("getIsVip")
    val isVip: Boolean
        get() = VipManager.isVip()

    fun isVip(): Boolean = VipManager.isVip()

    fun isSubscribed(): Boolean = VipManager.isVip()

    /**
     * A subscriber who wants another voice buys a single credit; anyone else gets the pay guide.
     */
    fun shouldOpenPurchasePage(): Boolean = VipManager.isVip()

    /**
     * VipManager's state without its initial null: it emits once the first answer is known.
     */
    val purchaseStatus: LiveData<Boolean> = VipManager.vipStatus.map { it == true }

    /**
     * Nothing in the app grants this, so it never holds a value.
     */
    val permissionGranted: LiveData<Boolean> = MutableLiveData()
}
