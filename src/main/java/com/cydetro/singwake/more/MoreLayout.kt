/*
 * Builds the More tab as a vertical stack: a header, a card container, and a list of menu rows
 * followed by source rows. Once the lifecycle is ready, the container follows
 * SubscriptionManager.subscribe and holds a subscribe card only while the value is false.
 * Measuring gives the list whatever height the header and card leave. Layout places each child
 * below the previous one, adding the child's own top margin.
 */
package com.cydetro.singwake.more

import adapter.MenuAdapter
import adapter.SourceAdapter
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import billing.SubscriptionManager
import com.cydetro.common.LifecycleViewGroup
import com.cydetro.singwake.R
import app.ui.resolveColor as color
import app.ui.dimen
import app.ui.fractionalDimen
import app.ui.measuredHeightWithMargins
import app.ui.padding
import app.ui.layoutAt as placeChildWithGravity
import app.ui.recyclerView
import app.ui.textView

class MoreLayout(context: Context) : LifecycleViewGroup(context) {
    private val titleView = textView(init = HeaderStyle)

    private val cardContainer: FrameLayout = FrameLayout(context).apply {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        padding(16.dimen, 0, 16.dimen, 0)
        // Lets the card draw outside the container's padded bounds.
        clipChildren = false
    }.also(::addView)

    private val recyclerView: RecyclerView = recyclerView {
        // With clipToPadding off, rows scroll through the 22.dimen bottom padding instead of being
        // clipped, so this space appears only after the last row.
        setPadding(0, 0, 0, 22.dimen)
        clipToPadding = false
        overScrollMode = View.OVER_SCROLL_NEVER
        // One list shows every MenuAdapter row first, then every SourceAdapter row.
        adapter = ConcatAdapter(MenuAdapter(moreMenuItems), SourceAdapter())
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(GradientDrawable().apply {
                setColor(color(R.color.divider))
                // DividerItemDecoration in VERTICAL mode uses the drawable's intrinsic height and
                // stretches it across the row, so a width of 0 is enough.
                setSize(0, 0.5.fractionalDimen)
            })
        })
    }

    override fun onReady() {
        // Show the subscribe card only while the user is not subscribed.
        SubscriptionManager.subscribe.observe(this) {
            cardContainer.apply {
                // Clearing before the conditional add keeps at most one card; each false emission
                // builds a new SubscribeCardLayout.
                removeAllViews()
                if (!it) addView(SubscribeCardLayout(context))
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)

        // The card is measured with no height already used, so its wrap-content height does not
        // depend on the title.
        measureChildWithMargins(
            cardContainer, widthMeasureSpec, 0, heightMeasureSpec, 0
        )

        // Example: a 2000px parent, a 150px title and a 300px card, each including margins, give
        // the list up to 1550px minus its own margins.
        measureChildWithMargins(
            recyclerView, widthMeasureSpec, 0, heightMeasureSpec,
            titleView.measuredHeightWithMargins() + cardContainer.measuredHeightWithMargins()
        )

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleView.placeChildWithGravity(titleView.marginLeft, titleView.marginTop, Gravity.START)

        // With no card, the container has no children and no vertical padding, so it measures to 0
        // height and the list starts right under the title.
        cardContainer.placeChildWithGravity(
            cardContainer.marginLeft, titleView.bottom + cardContainer.marginTop, Gravity.START
        )

        recyclerView.placeChildWithGravity(
            recyclerView.marginLeft, cardContainer.bottom + recyclerView.marginTop, Gravity.START
        )
    }
}
