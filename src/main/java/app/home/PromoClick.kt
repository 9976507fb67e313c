/*
 * Click handler that shows the coupon dialog for the given context.
 */
package app.home

import android.content.Context
import android.view.View
import app.coupon.showCouponDialog

/** 促销点击事件 */
class PromoClick(private val context: Context) : (View) -> Unit {

    override fun invoke(it: View) {
        showCouponDialog(context)
    }

}
