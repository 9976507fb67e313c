package app.coupon

import android.content.Context
import app.util.openPayGuide

/**
 * The home screen's offer icon: opens the pay guide with the "Coupon" offer.
 */
fun showCouponDialog(context: Context) {
    context.openPayGuide("Coupon")
}
