/*
 * Styles a TextView as a row title: white 14sp text with start and top margins converted by
 * toPxInt.
 */
package app.zenvonix

import android.graphics.Color
import android.widget.TextView
import app.ui.setMarginsDefaulted
import app.ui.toPxInt

fun TextView.titleStyle() {
    setMarginsDefaulted(start = 16.toPxInt(), top = 12.toPxInt())
    setTextColor(Color.WHITE)
    textSize = 14f
}
