/*
 * Builds a voice screen as a custom view group: a title on top and, below it, a pull-to-refresh
 * grid list. The list joins a full-width header row, holding two test entry tiles, with train
 * items read from a database flow and placed after fixed emoji entries. Attaching to a window
 * starts the view model's group info load and logs a page-show event, and pulling to refresh asks
 * the view model to update that info. The measure and layout overrides stack the refresh container
 * directly under the title.
 */
package com.cydetro.ralnerix.ui.myvoice

import app.analytics.Analytics as AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.myvoice.match.celebritytest.CelebrityTestActivity
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestActivity
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestEntryLayout
import com.cydetro.common.LifecycleViewGroup
import app.ui.base.createTitleView as addTitleView
import app.ui.coverRecyclerView
import entrydata.EntryData
import kotlinx.coroutines.launch
import trainlist.TrainListAdapter
import trainmodel.EmojiData
import trainmodel.TrainItem
import app.ui.HeaderAdapter as ViewItemAdapter
import app.ui.setDebouncedClickListener as bindClick
import app.ui.dp
import app.ui.layoutAt
import app.ui.setMarginsDefaulted as margins
import app.ui.measuredHeightWithMargins
import voicemodel.VoiceViewModel

class MyVoiceLayout(context: Context) : LifecycleViewGroup(context) {

    /**
     * The receiver cast runs when the view is built, so the context passed in must be a
     * ComponentActivity or construction throws; the view model is shared with that activity.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<VoiceViewModel>()
    private val titleView = addTitleView(R.string.my_voice_title)
    private val trainAdapter = TrainListAdapter()
    /**
     * The chain yields the SwipeRefreshLayout wrapping the list, not the list itself, and adds it
     * as a child.
     */
    private val refreshLayout = coverRecyclerView(
        ConcatAdapter(
            ViewItemAdapter(
                LinearLayout(context).apply {
                    layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    margins(top = 16.dp, bottom = 16.dp)
                    addView(
                        SingTestEntryLayout(context).apply {
                            // Zero width with weight 1 splits the row's width equally between the
                            // two tiles, and the 12dp right margin on the first leaves the gap
                            // between them.
                            layoutParams = LinearLayout.LayoutParams(0, 90.dp, 1F)
                            margins(right = 12.dp)
                            bindData(EntryData.SingTest)
                            bindClick {
                                context.startActivity(Intent(context, SingTestActivity::class.java))
                            }
                        }
                    )
                    addView(
                        SingTestEntryLayout(context).apply {
                            layoutParams = LinearLayout.LayoutParams(0, 90.dp, 1F)
                            bindData(EntryData.CelebrityTest)
                            bindClick {
                                context.startActivity(Intent(context, CelebrityTestActivity::class.java))
                            }
                        }
                    )
                }
            ),
            trainAdapter,
        )
    ).let { recyclerView ->
        val manager = recyclerView.layoutManager as GridLayoutManager
        // The header row spans the whole width, train items take one cell each
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Position 0 is the header row from the first adapter and takes every span; for
            // example, with a span count of 3, positions 1, 2 and 3 are train items of one cell
            // each and share one row.
            override fun getSpanSize(position: Int) =
                if (position > 0) 1 else manager.spanCount
        }
        SwipeRefreshLayout(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            addView(recyclerView)
            clipChildren = false
            setOnRefreshListener { viewModel.updateAiGroupInfo() }
        }
    }.also { addView(it) }

    /**
     * flowWithLifecycle pauses collection while the lifecycle is below STARTED, and each new list
     * from the DAO replaces all adapter items.
     */
    override fun bindObservers() {
        lifecycleScope.launch {
            RalneRixDatabase.instance.trainDao().getAll()
                .flowWithLifecycle(lifecycle)
                .collect { setTrainList(it) }
        }
    }

    /**
     * Runs on every attach, so a view that is detached and attached again reloads the group info
     * and logs the event again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleScope.launch {
            viewModel.initAiGroupInfo()
        }
        AnalyticsTracker.track("my_voice_page_show")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The title is measured first because its height plus margins is passed as used height,
        // leaving the refresh container whatever vertical space remains.
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(
            refreshLayout, widthMeasureSpec,
            0, heightMeasureSpec, titleView.measuredHeightWithMargins
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        titleView.layoutAt(
            (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
            Gravity.START
        )
        // The container starts at x 0 and sits just below the title's bottom edge, offset only by
        // its own top margin, which its layout params leave at zero.
        refreshLayout.layoutAt(
            0,
            titleView.bottom + ((refreshLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
    }

    /**
     * The emoji entries show even when the stored list is empty; with two enum entries and three
     * stored items, the adapter gets five items, enum ones first.
     */
    private fun setTrainList(list: List<TrainItem>) {
        // Fixed entries first, then the stored train items
        (EmojiData.entries.toList() + list.map { it.getItemData() })
            .run(trainAdapter::setItems)
    }
}
