/*
 * Click handler that makes the SKU currently shown by the activity's vipView the selected one.
 */
package app.paywall

import android.view.View
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity

// 以 vipView 当前展示的 SKU 作为选中项
class CurrentSkuClick(private val activity: VipGuideActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        // If vipView is null, selectedSku becomes null and selectSku also receives null.
        activity.selectedSku = activity.vipView?.currentSku
        activity.selectSku(activity.vipView?.currentSku)
    }
}
