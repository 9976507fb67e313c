/*
 * Styles a TextView as the dialog's opening title: white 20sp text at weight 600, with a 24dp top
 * margin.
 */
package com.cydetro.ralnerix.ui.dialog

import android.graphics.Color
import android.widget.TextView
import com.cydetro.ralnerix.R
import app.ui.DimenConverter
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins

internal object HeaderStyler : Function1<TextView, Unit> {
    override fun invoke(view: TextView) {
        // Only the top margin is passed here, so the other sides take setMarginsDefaulted's
        // defaults.
        view.setMargins(top = DimenConverter.dp(24))
        view.setText(R.string.how_would_you_rate_this_appname)
        view.setTextColor(Color.WHITE)
        view.textSize = 20f
        view.setFontWeight(600)
    }
}
