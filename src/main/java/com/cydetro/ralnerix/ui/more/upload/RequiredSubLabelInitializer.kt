/*
 * Styles the caption beside the description input like the name caption: white 14sp text, an
 * appended asterisk, and a 54 right margin that narrows the inputs.
 */
package com.cydetro.ralnerix.ui.more.upload

import android.graphics.Color
import android.widget.TextView

import app.ui.dp
import app.ui.setMarginsDefaulted as setMargins

object RequiredSubLabelInitializer : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMargins(left = dp(16), right = dp(54))
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(14f)
        textView.setText(2131886189)
        textView.append("*")
    }
}
