/*
 * Click handler that selects the weekly plan on the paywall it holds.
 */
package app.paywall

import android.view.View

class PlanClickListener(private val paywall: PaywallView) : (View) -> Unit {
    override fun invoke(view: View) = PaywallView.selectPlan(paywall, true)
}
