/*
 * Styles the About screen's headline: the About description text at 28sp, white, weight 700, with
 * an 18dp top margin that AboutLayout.onLayout adds below the back button.
 */
package com.cydetro.ralnerix.ui.more

import android.graphics.Color
import android.widget.TextView
import app.ui.dp
import app.ui.fontWeight
import app.ui.setMarginsDefaulted as margin
import com.cydetro.ralnerix.R

object TitleStyle : (TextView) -> Unit {

    override fun invoke(view: TextView) {
        with(view) {
            margin(top = 18.dp)
            setText(R.string.About_description)
            textSize = 28f
            setTextColor(Color.WHITE)
            fontWeight(700)
        }
    }
}
