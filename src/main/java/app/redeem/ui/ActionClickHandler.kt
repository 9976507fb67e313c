/*
 * Click handler that ignores the view and calls the layout's dismissCallback.
 */
package app.redeem.ui

import android.view.View

internal class ActionClickHandler(private val action: RedeemCodeLayout) : Function1<View, Unit> {
    override fun invoke(it: View) {
        action.dismissCallback()
    }
}
