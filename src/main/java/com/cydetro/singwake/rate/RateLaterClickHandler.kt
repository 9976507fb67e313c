/*
 * Tells the rate layout to dismiss when "Later" is tapped, and does nothing else.
 */
package com.cydetro.singwake.rate

import android.view.View

/**
 * "Later": closes the prompt.
 */
class RateLaterClickHandler(private val layout: RateLayout) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        layout.notifyDismissed()
    }
}
