/*
 * Empty-result panel for search that stacks a bold headline, a white hint and a tappable link
 * icon, each centered horizontally. The builder calls in init add the three children and so fix
 * their order; the two style objects supply text, colors and margins, and the image gets its click
 * listener there. onMeasure sizes every child against the full parent specs, and onLayout then
 * walks the children in that order, placing each one below the previous one's bottom edge.
 */
package com.cydetro.ralnerix.ui.separation.search

import androidx.core.view.children
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import app.ui.setDebouncedClickListener as bindClick
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.imageView
import app.ui.layoutAt as placeChild
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import com.cydetro.ralnerix.R

@SuppressLint("ViewConstructor")
class SearchEmptyView(context: Context) : ViewGroup(context) {
    init {
        textView(
            width = MATCH_PARENT,
            styler = EmptyTitleStyle
        )
        textView(
            width = MATCH_PARENT,
            styler = EmptyHintStyle
        )
        imageView(
            styler = {
                setMargins(top = 24.dp)
                setImageResource(R.drawable.ic_link_24)
                bindClick(EmptyImageClickListener(this@SearchEmptyView, this))
            }
        )
        // The view gives itself full-size MarginLayoutParams, so it fills whatever area its parent
        // offers.
        layoutParams = MarginLayoutParams(
            /* width = */ MATCH_PARENT,
            /* height = */ MATCH_PARENT
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are stacked vertically, each one horizontally centered below the previous one
        var twExtent = 0
        for (child in children) {
            // measureChildWithMargins casts each child's params to MarginLayoutParams without
            // checking, so every child needs them; here a missing margin just falls back to 0.
            val layoutParams = child.layoutParams as? MarginLayoutParams
            val topMargin = layoutParams?.topMargin ?: 0
            val top = twExtent + topMargin
            child.placeChild(0, top, Gravity.CENTER_HORIZONTAL)
            // Reading bottom after placing makes the offsets add up: the title sits at 16dp, the
            // hint at 16dp plus the title height plus 12dp, and the image 24dp below the hint's
            // bottom.
            twExtent = child.bottom
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in children) {
            // No space is marked as used, so each child may claim the whole parent area less its
            // own margins; the hint's 44dp side margins narrow its MATCH_PARENT width by 88dp.
            measureChildWithMargins(
                /* child = */ child,
                /* parentWidthMeasureSpec = */ widthMeasureSpec,
                /* widthUsed = */ 0,
                /* parentHeightMeasureSpec = */ heightMeasureSpec,
                /* heightUsed = */ 0
            )
        }
        // The reported size comes straight from the parent's specs, not from the stacked
        // children's heights.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private object EmptyTitleStyle : (TextView) -> Unit {
        override fun invoke(view: TextView) {
            view.setMargins(top = 16.dp)
            view.textSize = 14f
            view.setTextColor(view.colorOf(R.color.talent_text_headline_color))
            view.setText(R.string.talent_no_result)
            view.setFontWeight(600)
            view.gravity = Gravity.CENTER
        }
    }

    private object EmptyHintStyle : (TextView) -> Unit {
        override fun invoke(view: TextView) {
            view.setMargins(
                left = 44.dp,
                top = 12.dp,
                right = 44.dp
            )
            view.textSize = 16f
            view.setTextColor(Color.WHITE)
            view.setText(R.string.talent_try_to_read_other_obscure_words)
            view.gravity = Gravity.CENTER
        }
    }
}
