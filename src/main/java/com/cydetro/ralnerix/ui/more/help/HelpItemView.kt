/*
 * Draws one help entry as a rounded, padded card with a title line and a detail text below it. The
 * detail starts hidden. A LayoutTransition is installed, so when its visibility is toggled from
 * outside the change is animated. Measuring adds the heights of both texts to the vertical
 * padding, and layout stacks the detail under the title.
 */
package com.cydetro.ralnerix.ui.more.help

import android.animation.LayoutTransition
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.dpF
import app.ui.layoutAt as layout
import app.ui.setMarginsDefaulted as margins
import app.ui.setRoundBackground
import app.ui.textView
import app.ui.heightWithMargins as totalHeight

class HelpItemView(context: Context) : ViewGroup(context) {

    val titleView: AppCompatTextView = textView(width = -1, block = TitleTextStyle)

    val detailView: AppCompatTextView = textView(width = -1, block = DetailTextStyle)

    init {
        layoutParams = MarginLayoutParams(-1, -2)
        setPadding(16.dp, 12.dp, 16.dp, 12.dp)
        layoutTransition = LayoutTransition()
        setRoundBackground(color = color(R.color.bgListItem), radius = 12.dpF)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleView.layout(paddingLeft, paddingTop)
        detailView.layout(paddingLeft, titleView.bottom + detailView.marginTop, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // widthUsed is 0 because measureChildWithMargins already takes off this view's padding and
        // the child's margins. Each text therefore gets the card width minus 32.dp.
        measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(detailView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val desiredHeight = titleView.totalHeight + detailView.totalHeight
        // The vertical padding adds 24.dp to the content height, which is 48 px at density 2,
        // before resolveSize fits the total to the parent's spec.
        setMeasuredDimension(widthMeasureSpec, resolveSize(paddingBottom + paddingTop + desiredHeight, heightMeasureSpec))
    }

    companion object {

        private val TitleTextStyle: TextView.() -> Unit = {
            textSize = 14f
            setTextColor(0xFFFFFFFF.toInt())
        }

        private val DetailTextStyle: TextView.() -> Unit = {
            margins(top = 12.dp)
            isVisible = false
            textSize = 12f
            setTextColor(color(R.color.hint))
        }
    }
}
