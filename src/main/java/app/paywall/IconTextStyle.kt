/*
 * Reusable TextView style function that sets a top margin, text, 16sp white type, and a start-side
 * icon with 12 dp padding; pass it where a (TextView) -> Unit style is expected.
 */
package app.paywall

import android.widget.TextView
import app.ui.setMarginsDefaulted
import app.ui.toPxInt

class IconTextStyle(
    private val marginTop: Int,
    private val textRes: Int,
    private val drawableRes: Int
) :  Function1<TextView,  Unit> {
    override fun invoke(textView: TextView):  Unit = textView.run {
        setMarginsDefaulted(topMargin = marginTop)

        setText(textRes)

        textSize = 16.0F
        setTextColor(android.graphics.Color.WHITE)

        setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0)
        compoundDrawablePadding = 12.toPxInt()
    }
}
