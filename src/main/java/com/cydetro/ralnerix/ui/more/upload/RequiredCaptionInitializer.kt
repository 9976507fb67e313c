/*
 * Styles the caption beside the name input: white 14sp text with an asterisk appended. Its 54
 * right margin counts in the width the inputs leave free.
 */
package com.cydetro.ralnerix.ui.more.upload

import android.graphics.Color
import android.widget.TextView

import app.ui.dp
import app.ui.setMarginsDefaulted as setMargins

object RequiredCaptionInitializer : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMargins(left = dp(16), right = dp(54))
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(14f)
        textView.setText(2131886122)
        textView.append("*")
    }
}
