/*
 * Click handler with the same behaviour as SkuOptionClick: it stores its fixed Sku as selectedSku,
 * then passes it to selectSku.
 */
package app.paywall

import android.view.View
import app.billing.Sku
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity

class SkuOptionTap(
    private val activity: VipGuideActivity,
    private val sku: Sku
) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.selectedSku = sku
        activity.selectSku(sku)
    }
}
