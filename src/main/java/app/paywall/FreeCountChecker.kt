package app.paywall

import app.payment.VipManager
import com.tencent.mmkv.MMKV

/**
 * Whether a cover may be generated without the pay guide: always for VIP, otherwise while the
 * successful generations counted in MMKV "generate_count" stay below FREE_GENERATIONS.
 */
object FreeCountChecker {

    /**
     * One free generation, as separation allows one free run.
     */
    const val FREE_GENERATIONS = 1

    fun hasFreeCount(): Boolean {
        return VipManager.isVip() || MMKV.defaultMMKV().getInt("generate_count", 0) < FREE_GENERATIONS
    }
}
