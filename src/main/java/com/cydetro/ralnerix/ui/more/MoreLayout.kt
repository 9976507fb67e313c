/*
 * Lays out the More page as a title at its margins in the top-left corner with a recycler list
 * directly below it. onMeasure measures the title first because the list's measurement counts the
 * title's height with margins as already used. onLayout then places the list under the title's
 * bottom. An analytics event is recorded each time the view is attached to a window.
 */
package com.cydetro.ralnerix.ui.more

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import app.ui.heightWithMargins
import app.ui.layoutAt as place
import app.ui.recyclerView
import com.cydetro.ralnerix.R
import app.analytics.Analytics as AnalyticsTracker
import app.ui.base.createTitleView as pageTitle

class MoreLayout(context: Context) : ViewGroup(context) {

    private val titleView = pageTitle(R.string.More)

    /**
     * Public so that callers can reach the list configured by RecyclerSetup.
     */
    val listView = recyclerView(block = RecyclerSetup)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AnalyticsTracker.track("more_page_show")
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        with(titleView) {
            val lp = layoutParams as? ViewGroup.MarginLayoutParams
            place(lp?.leftMargin ?: 0, lp?.topMargin ?: 0, Gravity.START, this)
        }
        with(listView) {
            val lp = layoutParams as? ViewGroup.MarginLayoutParams
            place(lp?.leftMargin ?: 0, titleView.bottom + (lp?.topMargin ?: 0), Gravity.START, this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        // This has to come after the title is measured, or heightWithMargins would read a stale or
        // zero height.
        measureChildWithMargins(
            listView,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            titleView.heightWithMargins
        )

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
