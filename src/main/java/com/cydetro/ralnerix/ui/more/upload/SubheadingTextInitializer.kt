/*
 * Styles the hint line under the heading: 12sp text at weight 600 in a resolved colour, a fixed
 * string, and 16 side margins with 12 above.
 */
package com.cydetro.ralnerix.ui.more.upload

import android.widget.TextView

import app.ui.resolveColor as color
import app.ui.dp
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins

object SubheadingTextInitializer : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMargins(left = dp(16), top = dp(12), right = dp(16))
        textView.setTextSize(12f)
        textView.setTextColor(textView.color(2131100521))
        textView.setFontWeight(600)
        textView.setText(2131886579)
    }
}
