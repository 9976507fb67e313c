package app.ui.base

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.centerCompoundDrawables
import app.ui.setFontWeight
import app.ui.setHorizontalGradientBackground
import app.ui.toPxInt

/**
 * A styling factory for button-like text views. This class applies a gradient
 * background and a standard white text style.
 *
 * @param textRes The string resource ID for the button's label.
 * @param drawableRes The optional drawable resource ID for the start icon (0 if none).
 * @param heightPx The height of the button in pixels; half of it is passed to the gradient background.
 */
class DrawableTextStyle(
    private val textRes: Int,
    private val drawableRes: Int,
    private val heightPx: Int
) : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        // 1. Standard Text Style
        textView.setText(textRes)
        textView.setTextColor(Color.WHITE)
        textView.textSize = 18f
        textView.setFontWeight(700)
        textView.gravity = Gravity.CENTER
        // 2. Icon Logic
        if (drawableRes != 0) {
            // Only the start slot gets a drawable; the zeros leave the top, end and bottom slots
            // empty.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0)
            textView.compoundDrawablePadding = 6.toPxInt() // 6dp spacing

            // If the view already has a valid layout, the icon is centered now; otherwise
            // centering waits for the next layout pass through the listener.
            if (textView.isLaidOut && !textView.isLayoutRequested) {
                textView.centerCompoundDrawables()
            } else {
                textView.addOnLayoutChangeListener(EditRecordLayout(textView))
            }
        }

        // 3. Gradient Background
        val colors = textView.context.resources.getIntArray(2130903050)
        // Example: heightPx = 132 passes a radius of 66f.
        val radius = heightPx / 2f
        textView.setHorizontalGradientBackground(radius, colors)
    }
}
