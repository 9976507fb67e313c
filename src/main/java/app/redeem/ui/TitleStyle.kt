/*
 * Styling applied to a TextView as one menu row: start-aligned, vertically centered white text at
 * 16sp, horizontal padding, space before the start icon, and a ripple background. ItemAdapter
 * passes it as the init for each row.
 */
package app.redeem.ui

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

import app.ui.applyRippleBackground
import app.ui.toPxInt

internal object TitleStyle : Function1<TextView, Unit> {

    override fun invoke(textView: TextView) {
        textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        textView.setPaddingRelative(16.toPxInt(), 0, 16.toPxInt(), 0)
        textView.textSize = 16f
        textView.compoundDrawablePadding = 14.toPxInt()
        textView.setTextColor(Color.WHITE)
        textView.applyRippleBackground()
    }
}
