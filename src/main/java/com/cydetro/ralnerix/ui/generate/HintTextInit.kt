/*
 * Styles a TextView as the centred white 16sp not_charged_now hint, with side and top margins and
 * 8dp of vertical padding.
 */
package com.cydetro.ralnerix.ui.generate

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.dp
import app.ui.setMarginsDefaulted as setMargins
import com.cydetro.ralnerix.R

object HintTextInit : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.apply {
            setMargins(32.dp, 16.dp, 32.dp)
            setPadding(0, 8.dp, 0, 8.dp)
            setText(R.string.not_charged_now)
            textSize = 16f
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(Color.WHITE)

        }
    }
}
