/*
 * Styles a TextView as a white 16sp centred button with weight 600, showing the claim_discount
 * string. It is drawn on a 22dp-corner gradient made of the colours in the playing_styles integer
 * array. The context given to the constructor is kept so the click listener can be built with it.
 */
package com.cydetro.ralnerix.ui.generate

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.dp
import app.ui.dpF
import app.ui.setDebouncedClickListener as onClick
import app.ui.setFontWeight
import app.ui.setGradientBackground
import app.ui.setMarginsDefaulted as setMargins
import com.cydetro.ralnerix.R

class GradientTextInit(private val context: Context) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.apply {
            setMargins(30.dp, 16.dp, 30.dp)
            setText(R.string.claim_discount)
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setFontWeight(600)
            // The colour array is read from resources on every invoke and passed unchanged as the
            // gradient's colours.
            val colors = this@GradientTextInit.context.resources.getIntArray(R.array.playing_styles)
            setGradientBackground(
                cornerRadius = 22.dpF,
                bgColors = colors
            )
            onClick(GradientClickListener(context = this@GradientTextInit.context))
        }
    }

}
