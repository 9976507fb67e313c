/*
 * Gives an ImageView a 16dp top margin; RateLayout's rating callback later replaces this margin on
 * the thanks icon.
 */
package com.cydetro.ralnerix.ui.dialog

import android.widget.ImageView
import app.ui.DimenConverter
import app.ui.setMarginsDefaulted as setMargins

internal object ImageViewStyler : Function1<ImageView, Unit> {
    override fun invoke(view: ImageView) {
        view.setMargins(top = DimenConverter.dp(16))
    }
}
