/*
 * Shows the help center screen: an icon and a title at the top, with a list of help entries under
 * them, drawn by HelpAdapter and decorated by HelpItemDecoration. The children are placed by hand.
 * onMeasure sizes the list against the height left under the title, and onLayout puts the list
 * below the title's bottom edge. Because of this, the title must be measured and laid out before
 * the list in both passes.
 */
package com.cydetro.ralnerix.ui.more.help

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.RecyclerView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.more.help.ticket.TicketActivity
import helplist.HelpAdapter
import helplist.HelpItem
import app.ui.imageView
import app.ui.base.createTitleView as titleTextView
import app.ui.dp
import app.ui.layoutAt as layout
import app.ui.setMarginsDefaulted as margins
import app.ui.recyclerView
import app.ui.heightWithMargins as totalHeight

class HelpCenterLayout(context: Context) : ViewGroup(context) {

    /**
     * Entries appear in this order, and each pairs a title string with a detail string resource.
     */
    private val items: List<HelpItem> = listOf(
        HelpItem(R.string.help_item1, R.string.help_item_detail_1),
        HelpItem(R.string.help_item2, R.string.help_item_detail_2),
        HelpItem(R.string.help_item3, R.string.help_item_detail_3),
        HelpItem(R.string.help_item4, R.string.help_item_detail_4),
        // Last entry has no detail text and opens the ticket form instead
        HelpItem(R.string.help_item5, 0, 2,
                 onClick = {
                     context.startActivity(Intent(context, TicketActivity::class.java))
                 })
    )

    private val iconView: AppCompatImageView = imageView(R.drawable.ic_empty)

    private val titleView: AppCompatTextView = titleTextView(R.string.no_faqs)

    private val recyclerView: RecyclerView = recyclerView {
        margins(left = 16.dp, top = 24.dp, right = 16.dp)
        adapter = HelpAdapter(items)
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        addItemDecoration(HelpItemDecoration())
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        iconView.layout(0, 0)
        titleView.layout(0, 0, Gravity.CENTER_HORIZONTAL)
        // The list's top is the title's bottom plus the list's own 24.dp top margin. For example,
        // at density 2 with a title ending at 100 px, the list starts at 148 px.
        recyclerView.layout(recyclerView.marginLeft, titleView.bottom + recyclerView.marginTop, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec)
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        // The title's totalHeight is passed as heightUsed, which cuts the height the list may take
        // by that amount.
        measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, titleView.totalHeight)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
