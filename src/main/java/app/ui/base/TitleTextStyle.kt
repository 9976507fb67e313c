package app.ui.base

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.setFontWeight

/**
 * Simple style for secondary titles: white, centered, semi-bold text.
 */
class TitleTextStyle(
    private val textRes: Int
) : (TextView) -> Unit {

    /**
     * Weight 600 lies between the 400 and 700 weights used by the other styles here.
     */
    override fun invoke(textView: TextView) {
        textView.setTextColor(Color.WHITE)
        textView.textSize = 18f
        textView.setFontWeight(600)
        textView.gravity = Gravity.CENTER

        // Simple text setting
        textView.setText(textRes)
    }
}

/** The title of release builds (createTitleView): the same white, centered, semi-bold text. */
typealias SmallTitleStyle = TitleTextStyle
