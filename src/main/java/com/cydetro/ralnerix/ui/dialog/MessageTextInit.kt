/*
 * Styles a TextView as a hidden message line: white 14sp centred text with an 8dp top margin,
 * which stays GONE until a caller makes it visible.
 */
package com.cydetro.ralnerix.ui.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.ui.dp
import app.ui.setMarginsDefaulted as setMargins

object MessageTextInit : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.apply {
            setMargins(top = 8.dp)
            textSize = 14f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
    }
}
