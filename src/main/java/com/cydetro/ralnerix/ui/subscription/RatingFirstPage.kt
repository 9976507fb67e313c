/*
 * Builds a page of four rows, each made from a description string and an icon, and stacks them in
 * the middle of the page. The init adds the first row with a zero top margin and the other three
 * through addItem, which gives each a 12dp top margin. onLayout then centers the widest child
 * horizontally and the whole stack vertically.
 */
package com.cydetro.ralnerix.ui.subscription

import androidx.core.view.children
import widgets.ItemSpec
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.cydetro.ralnerix.R
import app.ui.ViewFactory
import app.ui.ViewUtils
import app.ui.dp

class RatingFirstPage(context: Context) : ViewGroup(context) {

    init {
        ViewFactory.addView(this, spec = ItemSpec(
            0,
            R.string.rating_desc_1,
            R.drawable.ic_rating_group_1,
        ))
        addItem(this, R.string.rating_desc_2, R.drawable.ic_rating_group_2)
        addItem(this, R.string.rating_desc_3, R.drawable.ic_rating_group_3)
        addItem(this, R.string.rating_desc_4, R.drawable.ic_rating_group_4)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The widest child sets the shared left edge, capped at the page width so left never goes
        // negative; for example, a 400px page with a widest child of 320px gives left = 40.
        var childWidth = children.maxOf { it.measuredWidth }
        if (childWidth > measuredWidth) {
            childWidth = measuredWidth
        }
        val left = (measuredWidth - childWidth) / 2
        val childHeight = b - t
        // The same per-child vertical space is used below to advance topOffset, so the stack's
        // total height matches the steps between rows.
        val measureHeight = children.sumOf {
            ViewUtils.getVerticalSpace(it)
        }
        // Center the stacked children vertically
        val gap = (childHeight - measureHeight) / 2
        // For example, an 800px-high page with a 600px stack gives gap = 100; a stack taller than
        // the page makes gap negative, so the first rows start above the top.
        var topOffset = gap

        for (child in children) {
            // Children without MarginLayoutParams are placed with no extra top offset.
            val topMargin = (child.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            ViewUtils.layoutChild(left, topOffset + topMargin, Gravity.START, child)
            topOffset += ViewUtils.getVerticalSpace(child)
        }
    }

    companion object {
        private fun addItem(page: RatingFirstPage, desc: Int, icon: Int) {
            val topMargin = 12.dp
            ViewFactory.addView(page, spec = ItemSpec(topMargin, desc, icon))
        }
    }
}
