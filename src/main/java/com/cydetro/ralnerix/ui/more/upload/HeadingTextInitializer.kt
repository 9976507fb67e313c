/*
 * Styles a TextView as the upload form's heading line: 12sp text in a resolved colour at weight
 * 400, a fixed string, and margins of 16, 24 and 16 on left, top and right.
 */
package com.cydetro.ralnerix.ui.more.upload

import android.widget.TextView

import app.ui.resolveColor as color
import app.ui.dp
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins

object HeadingTextInitializer : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMargins(
            left = dp(16),
            top = dp(24),
            right = dp(16)
        )
        textView.setTextSize(12f)
        textView.setTextColor(textView.color(2131100517))
        textView.setFontWeight(400)
        textView.setText(2131886577)
    }
}
