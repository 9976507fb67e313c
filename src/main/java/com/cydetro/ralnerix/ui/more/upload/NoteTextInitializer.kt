/*
 * Styles the note placed beside the agreement toggle: 12sp text in a resolved colour, a fixed
 * string, and top and right margins of 16.
 */
package com.cydetro.ralnerix.ui.more.upload

import android.widget.TextView

import app.ui.resolveColor as color
import app.ui.dp
import app.ui.setMarginsDefaulted as setMargins

object NoteTextInitializer : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMargins(top = dp(16), right = dp(16))
        textView.setTextSize(12f)
        textView.setTextColor(textView.color(2131100517))
        textView.setText(2131886112)
    }
}
