package com.cydetro.singwake.rate

import android.content.Context
import android.view.View
import app.util.openMarketListing

/**
 * "Rate 5 stars": opens the store listing, then closes the prompt.
 */
class RatePrimaryClickHandler(private val layout: RateLayout, private val context: Context) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        context.openMarketListing()
        layout.notifyDismissed()
    }
}
