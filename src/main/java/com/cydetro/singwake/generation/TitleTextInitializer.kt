/*
 * Styles the generating title with a 44dp top margin, a text style built from 24f, dark_1 and 700,
 * the caption string and centred gravity. GeneratingLayout uses the margin as the title's y
 * offset.
 */
package com.cydetro.singwake.generation

import android.view.Gravity
import android.widget.TextView
import com.cydetro.singwake.R
import app.ui.dp
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setTextStyle

internal object TitleTextInitializer : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMargins(marginTop = 44.dp)
        textView.setTextStyle(24f, R.color.dark_1, 700)
        textView.setText(R.string.ai_generating_caption)
        textView.gravity = Gravity.CENTER
    }
}
