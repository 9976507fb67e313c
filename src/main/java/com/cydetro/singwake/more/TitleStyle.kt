/*
 * Styles the web page title: white text at size 18, weight 600, centred in its bounds.
 */
package com.cydetro.singwake.more

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.setFontWeight

internal val TitleStyle: TextView.() -> Unit = {
    setTextColor(Color.WHITE)
    textSize = 18f
    setFontWeight(600)
    gravity = Gravity.CENTER
}
