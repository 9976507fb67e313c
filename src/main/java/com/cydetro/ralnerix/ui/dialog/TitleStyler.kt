package com.cydetro.ralnerix.ui.dialog

import android.graphics.Color
import android.widget.TextView
import app.ui.DimenConverter
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins

/**
 * Style for the thanks title, whose text the rating callback sets from starLabelIds.
 */
internal object TitleStyler : Function1<TextView, Unit> {
    override fun invoke(view: TextView) {
        view.setMargins(DimenConverter.dp(26), DimenConverter.dp(16))
        view.setTextColor(Color.WHITE)
        view.textSize = 20f
        view.setFontWeight(600)
    }
}
