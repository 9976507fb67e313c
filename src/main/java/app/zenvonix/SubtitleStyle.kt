/*
 * Styles a TextView as a secondary line: 12sp subtitle-coloured text, indented 16 with 6 above and
 * 12 below, via toPxInt.
 */
package app.zenvonix

import com.cydetro.singwake.R
import android.widget.TextView
import app.ui.resolveColor
import app.ui.setMarginsDefaulted
import app.ui.toPxInt

fun TextView.subTitleStyle() {
    setMarginsDefaulted(start = 16.toPxInt(), top = 6.toPxInt(), bottom = 12.toPxInt())
    setTextColor(resolveColor(R.color.subtitle))
    textSize = 12f
}
