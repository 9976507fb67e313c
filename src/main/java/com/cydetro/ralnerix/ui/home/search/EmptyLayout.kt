/*
 * Shows a centered empty-search message with its drawable above the text, filling the parent and
 * placing the message a fifth of the way down the spare vertical space.
 */
package com.cydetro.ralnerix.ui.home.search

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.cydetro.ralnerix.R
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.heightWithMargins
import app.ui.layoutAt as layoutChild
import app.ui.textView

class EmptyLayout(context: Context) : ViewGroup(context) {
    private val emptyText = textView {
        setPadding(dp(40), 0, dp(40), 0)
        setText(R.string.search_empty)
        gravity = Gravity.CENTER
        textSize = 16f
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0)
        setTextColor(colorOf(R.color.text_secondary))
        compoundDrawablePadding = dp(4)
    }

    init {
        // The layout matches its parent in both directions.
        layoutParams = MarginLayoutParams(-1, -1)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Example: a 1000px tall layout with a 200px text view leaves 800px spare, so the text's
        // top sits at 160px.
        val top = ((b - t - emptyText.heightWithMargins) * 0.2).toInt()
        layoutChild(0, top, Gravity.CENTER_HORIZONTAL, emptyText)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
