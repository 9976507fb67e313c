package app.payment

import com.tencent.mmkv.MMKV

object PayConfig {

    /**
     * The debug switch for the 0.01 products, read on each use.
     */
    val isUseOnePenneyPayment: Boolean
        get() = MMKV.defaultMMKV().getBoolean("ALI__PAY_IS_USE_ONE_PENNEY", false)
}
