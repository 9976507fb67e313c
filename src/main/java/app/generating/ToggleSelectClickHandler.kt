/*
 * Click handler that flips the selected state of the given text view.
 */
package app.generating

import android.view.View
import android.widget.TextView

class ToggleSelectClickHandler(val textView: TextView) : (View) -> Unit {
    override fun invoke(p1: View) {
        textView.isSelected = !textView.isSelected
    }
}
