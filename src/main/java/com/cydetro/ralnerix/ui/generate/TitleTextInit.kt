/*
 * Styles a TextView as the 24sp white title with weight 600 and centred horizontal gravity,
 * showing the cancel_processing_music string.
 */
package com.cydetro.ralnerix.ui.generate

import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.dp
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import com.cydetro.ralnerix.R

object TitleTextInit : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.apply {
            setMargins(32.dp, 4.dp, 32.dp)
            setText(R.string.cancel_processing_music)
            textSize = 24f
            gravity = Gravity.CENTER_HORIZONTAL
            setFontWeight(600)
            setTextColor(Color.WHITE)
        }
    }
    
}
