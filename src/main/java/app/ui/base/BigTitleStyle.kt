package app.ui.base

import android.widget.TextView
import app.ui.applyGradientWhenLaidOut
import app.ui.getDimensionPixels
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.toPxInt

/**
 * A composite style setup for a large title.
 *
 * Performs three steps:
 * 1. **Structure:** Applies margins.
 * 2. **Content:** Sets text, text size and font weight.
 * 3. **Visuals:** Applies a gradient built from resource colors and positions.
 */
class BigTitleStyle(
    private val textRes: Int
) : (TextView) -> Unit {

    /**
     * The left margin and size are fixed at 16dp and 32sp bold, while the top margin comes from a
     * dimension resource.
     */
    override fun invoke(textView: TextView) {
        // 1. Layout Structure
        textView.setMarginsDefaulted(
            left = 16.toPxInt(),
            top = textView.getDimensionPixels(2131165768)
        )

        // 2. Text Content & Typography
        textView.setText(textRes)
        textView.textSize = 32f
        textView.setFontWeight(700)

        // 3. Gradient Application
        val colors = textView.context.resources.getIntArray(2130903067)
        // A stored position of 5000 becomes 0.5f and 10000 becomes 1.0f.
        val positions = textView.context.resources.getIntArray(2130903072)
        // Positions are stored as ten-thousandths
        val floatPositions = FloatArray(positions.size) { positions[it] / 10000f }

        // This runs after the text and size are set, and the call's name defers the gradient until
        // the view has been laid out.
        textView.applyGradientWhenLaidOut(colors, floatPositions)
    }
}
