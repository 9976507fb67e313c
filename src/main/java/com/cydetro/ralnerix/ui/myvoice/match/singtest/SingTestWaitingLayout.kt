/*
 * Shows the matching screen: a title bar pinned at the top, then a centred hint line and a large
 * gradient heading. The title bar is measured with the parent's specs, and the other children with
 * margins. Layout places the title bar first, then spaces the hint and heading out of the vertical
 * room that is left, each measured from the bottom of the view above it.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.children
import com.cydetro.ralnerix.R
import app.ui.dp
import app.ui.fontWeight
import app.ui.heightWithMargins as heightOf
import app.ui.padding
import app.ui.layoutAt as placeTo
import app.ui.setGradientText as setTextGradient
import app.ui.textView
import kotlin.math.roundToInt

class SingTestWaitingLayout(context: Context) : ViewGroup(context) {
    val titleLayout = SingTestTitleLayout(context).also { addView(it) }
    val hintText = textView {
        padding(start = 16.dp, end = 16.dp)
        textSize = 18f
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setText(R.string.sing_page_status_matching)
    }
    val bigTitleText = textView {
        setText(R.string.sing_page_navigation_title_matching)
        textSize = 32f
        gravity = Gravity.CENTER
        fontWeight = 600
        setTextGradient(context.resources.getIntArray(R.array.wait_sing_gradient), floatArrayOf(0f, 1f))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(titleLayout, widthMeasureSpec, heightMeasureSpec)
        children.filter { it != titleLayout }.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The title bar gets its top margin only if its params are MarginLayoutParams, otherwise
        // 0.
        titleLayout.placeTo(0, (titleLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, Gravity.START)
        // Vertical space left after stacking all children; split into the gaps below the title and the hint
        val otherHeight = bottom - top - children.sumOf { it.heightOf }

        // The hint gets 12% of the leftover height: with 1000 px left over, it sits 120 px below
        // the title bar. If the children are taller than the view, otherHeight is negative and the
        // gap becomes an overlap.
        hintText.placeTo(0, titleLayout.bottom + (otherHeight * 0.12f).roundToInt(), Gravity.CENTER_HORIZONTAL)
        // The heading gets twice the hint's share: 240 px below the hint for the same 1000 px.
        bigTitleText.placeTo(0, hintText.bottom + (otherHeight * 0.24f).roundToInt(), Gravity.CENTER_HORIZONTAL)
    }
}
