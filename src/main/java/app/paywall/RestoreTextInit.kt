/*
 * Styles the restore text with 8dp padding, light 13sp text and a ripple background. PaywallView
 * centers it vertically on the close icon and aligns it by its right margin.
 */
package app.paywall

import android.graphics.Color
import android.widget.TextView
import androidx.core.view.setPadding
import app.ui.applyRippleBackground
import app.ui.setMarginsDefaulted
import app.ui.toPxInt

object RestoreTextInit : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMarginsDefaulted(top = 40.toPxInt(), right = 16.toPxInt())
        textView.setPadding(8.toPxInt())
        textView.setText(R.string.restoreLabel)
        textView.textSize = 13f
        textView.setTextColor(Color.parseColor("#E0E1DE"))
        textView.applyRippleBackground()
    }
}
