/*
 * Renders one search-history row with a fixed height of 60dp, a single-line title and a
 * single-line subtitle, each cut off with an ellipsis when too long. Assigning item refreshes both
 * texts, and tapping the row passes the current item up to the enclosing SearchLayout.
 */
package com.cydetro.ralnerix.ui.home.search

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.children
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.home.SearchHistoryItem
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.heightWithMargins
import app.ui.layoutAt as layoutChild
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setDebouncedClickListener as setOnClick
import app.ui.applyRippleBackground as setRippleBackground
import app.ui.textView

class SearchItemView(context: Context) : ViewGroup(context) {
    private val titleView = textView {
        setMargins(dp(16), 0, dp(16), 0)
        setTextColor(Color.WHITE)
        textSize = 16f
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    private val subtitleView = textView {
        setMargins(dp(16), dp(4), dp(16), 0)
        setTextColor(colorOf(R.color.text_secondary))
        textSize = 12f
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Setting null clears both texts.
     */
    var item: SearchHistoryItem? = null
        set(value) {
            field = value
            titleView.text = value?.keyword
            subtitleView.text = value?.description
        }

    init {
        layoutParams = MarginLayoutParams(-1, dp(60))
        setRippleBackground()

        setOnClick {
            // The SearchLayout is looked up exactly four parents above the row. If it isn't found
            // at that depth, or item is null, the tap does nothing.
            item?.apply {
                (parent?.parent?.parent?.parent as? SearchLayout)?.deleteHistoryItem(this)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Title and subtitle are centered together as one block
        val top = (b - t - titleView.heightWithMargins - subtitleView.heightWithMargins) / 2
        val titleParams = titleView.layoutParams as? MarginLayoutParams
        // Example: a 180px row with a 50px title and a subtitle of 40px including its 4dp gap
        // gives top = (180 - 50 - 40) / 2 = 45.
        layoutChild(titleParams?.leftMargin ?: 0, top, Gravity.START, titleView)
        val subtitleParams = subtitleView.layoutParams as? MarginLayoutParams
        layoutChild(
            subtitleParams?.leftMargin ?: 0,
            titleView.bottom + (subtitleParams?.topMargin ?: 0),
            Gravity.START,
            subtitleView
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in children) {
            // Measuring with margins takes the 16dp side margins out of the available width, which
            // lets long text ellipsize before the edge of the row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
