/*
 * Styles the rule text below the confirm button. PaywallView uses its 8dp top margin as the gap
 * under that button, and removing the font padding keeps the gap exact.
 */
package app.paywall

import android.graphics.Color
import android.widget.TextView
import app.ui.setMarginsDefaulted
import app.ui.toPxInt

object RuleTextInit : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMarginsDefaulted(top = 8.toPxInt())
        textView.setText(R.string.ruleLabel)
        textView.textSize = 12f
        textView.setTextColor(Color.WHITE)
        textView.includeFontPadding = false
    }
}
