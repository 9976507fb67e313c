package copyright

import android.graphics.Color
import android.view.View
import app.ui.dimenPx
import app.ui.dimenPxF
import app.ui.resolveColor
import app.ui.strokeBackground
import com.cydetro.ralnerix.R

/**
 * Outlines a field of the copyright form in white while it has focus, in the input colour
 * otherwise. The form passes [mode] 0.
 */
class InputFocusListener(private val view: View, private val mode: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val color = if (hasFocus) Color.WHITE else view.resolveColor(R.color.input_stroke)
        view.strokeBackground(color, dimenPxF(10), dimenPx(0.5))
    }
}
