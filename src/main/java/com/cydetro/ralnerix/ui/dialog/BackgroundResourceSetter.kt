/*
 * Sets a view's background to the header drawable that RateLayout's rating-page frame is created
 * with.
 */
package com.cydetro.ralnerix.ui.dialog

import android.view.View
import com.cydetro.ralnerix.R

internal object BackgroundResourceSetter : Function1<View, Unit> {
    override fun invoke(view: View) {
        view.setBackgroundResource(R.drawable.img_rate_bg)
    }
}
