/*
 * Shows a white indeterminate progress spinner, centered horizontally in a view that fills its
 * parent and placed a fifth of the way down the height the spinner doesn't use.
 */
package com.cydetro.ralnerix.ui.home.search

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import app.ui.heightWithMargins
import app.ui.layoutAt as layoutChild
import app.ui.progressBarView

class LoadingLayout(context: Context) :ViewGroup(context) {
    private val progressBar = progressBarView {
        indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
    }

    init {
        layoutParams = MarginLayoutParams(-1, -1)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // This uses the same 0.2 factor as EmptyLayout, so both search states place their content
        // by the same rule.
        val top = ((b - t - progressBar.heightWithMargins) * 0.2).toInt()
        layoutChild(0, top, Gravity.CENTER_HORIZONTAL, progressBar)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
