/*
 * Click handler that asks VipGuideActivity to restore earlier purchases.
 */
package app.paywall

import android.view.View
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity

class RestoreClick(private val activity: VipGuideActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.restorePurchases()
    }
}
