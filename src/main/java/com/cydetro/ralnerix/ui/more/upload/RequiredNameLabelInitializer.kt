/*
 * Styles the label above the cover picker: white 14sp text, 16 margins on left, top and right, and
 * an asterisk appended after the resource string.
 */
package com.cydetro.ralnerix.ui.more.upload

import android.graphics.Color
import android.widget.TextView

import app.ui.dp
import app.ui.setMarginsDefaulted as setMargins

object RequiredNameLabelInitializer : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMargins(
            left = dp(16),
            top = dp(16),
            right = dp(16)
        )
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(14f)
        textView.setText(2131886182)
        textView.append("*")
    }
}
