/*
 * Builds a sheet that asks the user to confirm leaving: a title, a centered message, a pill-shaped
 * primary button and an underlined secondary link. Each button's debounced click goes to its own
 * listener together with this layout. onMeasure measures the children with their margins and sums
 * their outer heights, and onLayout stacks them in the same order, centered horizontally.
 */
package com.cydetro.ralnerix.ui.custom

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.core.view.marginTop
import app.ui.dp
import app.ui.dpFloat
import app.ui.layoutAt as layoutChild
import app.ui.setDebouncedClickListener as onClick
import app.ui.outerHeight
import app.ui.setFontWeight
import app.ui.setGradientBackground
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import androidx.core.view.children

class LeaveLayout(context: Context) : BaseSheetLayout(context) {

    init {
        textView {
            setMargins(dp(20), dp(48), dp(20))
            setText(2131886263)
            setTextColor(Color.WHITE)
            textSize = 24f
            setFontWeight(600)
        }

        textView {
            setMargins(dp(48), dp(16), dp(48))
            setText(2131886261)
            setTextColor(Color.WHITE)
            textSize = 16f
            gravity = Gravity.CENTER
            // Adds 10dp of extra space between lines, and the multiplier of 1 leaves the font's
            // normal spacing unchanged.
            setLineSpacing(dpFloat(10), 1f)
        }

        textView(MATCH_PARENT, dp(44)) {
            setMargins(dp(30), dp(16), dp(30))
            setText(R.string.give_up)
            setTextColor(Color.WHITE)
            textSize = 16f
            gravity = Gravity.CENTER
            setFontWeight(600)
            includeFontPadding = false
            // Reads the gradient colors from a resource array once, when the layout is built.
            val colors = context.resources.getIntArray(2130903062)
            // A 22dp radius is half of the 44dp height, which gives the button fully rounded ends.
            setGradientBackground(dpFloat(22), colors)
            onClick(LeavePrimaryClickListener(this@LeaveLayout))
        }

        textView {
            setMargins(dp(20), dp(16), dp(20), dp(30))
            setText(R.string.not_now)
            textSize = 16f
            setTextColor(Color.WHITE)
            // The underline flag is added to the existing paint flags, which are kept.
            paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            onClick(LeaveSecondaryClickListener(this@LeaveLayout, context))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are stacked vertically and centered horizontally
        var top = 0
        for (view in children) {
            // The running top starts at 0, so the first child lands at its own top margin, 48dp
            // for the title; after each child, top moves down by that child's outerHeight.
            layoutChild(0, view.marginTop + top, Gravity.CENTER_HORIZONTAL, view)
            top += view.outerHeight
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (view in children) {
            // Passing 0 as the used size lets measureChildWithMargins subtract each child's
            // margins from the space it offers.
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        var height = 0
        for (view in children) {
            height += view.outerHeight
        }
        // resolveSize keeps the summed height unless the height spec is exact or sets a smaller
        // limit.
        setMeasuredDimension(widthMeasureSpec, resolveSize(height, heightMeasureSpec))
    }
}
