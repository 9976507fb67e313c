/*
 * Sets up the warning message with 12dp start and 8dp end margins, which WarningCardLayout takes
 * out of its width. It also sets vertical centring within the 48dp height, a text style built from
 * 10f, dark_1 and 400, and the low-caption string.
 */
package com.cydetro.singwake.generation

import android.view.Gravity
import android.widget.TextView
import com.cydetro.singwake.R
import app.ui.dp
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setTextStyle

internal object WarningTextInitializer : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMargins(marginStart = 12.dp, marginEnd = 8.dp)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setTextStyle(10f, R.color.dark_1, 400)
        textView.setText(R.string.ai_generating_caption_low)
    }
}
