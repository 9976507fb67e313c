/*
 * Styles a TextView as an underlined white 16sp link with weight 600, showing the all_plans
 * string. Its debounced click listener is built from the context held by this initializer.
 */
package com.cydetro.ralnerix.ui.generate

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.widget.TextView
import app.ui.dp
import app.ui.setDebouncedClickListener as onClick
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import com.cydetro.ralnerix.R

class LinkTextInit(private val context: Context) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.apply {
            setMargins(30.dp, 12.dp, 30.dp, 30.dp)
            setText(R.string.all_plans)
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setFontWeight(600)
            // Underline is ORed into the existing flags so the paint's other flags stay set.
            paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            onClick(LinkClickListener(context = this@LinkTextInit.context))
        }
    }

}
