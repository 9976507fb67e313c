/*
 * A sheet of five vertically stacked children: a tappable 52dp info icon, a title, a hint, a 44dp
 * gradient button and an underlined link. onMeasure measures each child with its margins and sums
 * their heights. onLayout walks the children in the same order and starts each one below the
 * previous child's bottom. The order of the add calls in init is therefore the on-screen order.
 */
package com.cydetro.ralnerix.ui.generate

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import app.ui.addImageView
import app.ui.addTextView
import app.ui.dp
import app.ui.layoutAt as layoutWithGravity
import app.ui.heightWithMargins as measuredFullHeight
import app.ui.setDebouncedClickListener as onClick
import app.ui.applyRippleBackground as setRippleBackground
import app.ui.svg
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout

class CloseConfirmLayout(context: Context) : BaseSheetLayout(context) {

    companion object {
        const val DEFAULT_STATE = 0
    }

    init {
        // The icon uses ScaleType.CENTER, so the SVG is drawn unscaled in the 52dp box, and its
        // debounced click listener receives this layout as its parent.
        addImageView(
            width = 52.dp,
            height = 52.dp,
            initWith = {
                scaleType = ImageView.ScaleType.CENTER
                svg(res = R.drawable.svg_ic_info)
                setRippleBackground()
                onClick(CloseClickListener(parent = this@CloseConfirmLayout))
            }
        )
        addTextView(
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.WRAP_CONTENT,
            initWith = TitleTextInit
        )
        addTextView(
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.WRAP_CONTENT,
            initWith = HintTextInit
        )
        // The gradient button has a fixed 44dp height, while the texts wrap their content.
        addTextView(
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = 44.dp,
            initWith = GradientTextInit(context)
        )
        addTextView(
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.WRAP_CONTENT,
            initWith = LinkTextInit(context)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var topPos = 0
        for (child in children) {
            val leftMargin = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            val topMargin = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            // Each child starts at its own left margin and its top margin below the previous
            // bottom. If a child ends at 52 and the next has a top margin of 4, the next is placed
            // at 56.
            child.layoutWithGravity(leftMargin, topPos + topMargin, Gravity.START)
            // Only the next child's top margin separates children, because the running position is
            // the previous bottom without its bottom margin.
            topPos = child.bottom
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach {
            // Used widths and heights are 0, so every child is measured against the full parent
            // spec minus only its own margins.
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // The sheet's height is the sum of each child's height with margins, resolved against the
        // parent's height spec.
        val height = children.sumOf { it.measuredFullHeight }
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(height, heightMeasureSpec))
    }
}
