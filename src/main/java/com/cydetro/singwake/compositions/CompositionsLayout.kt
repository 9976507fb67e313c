/*
 * Shows cover records from the database in a pull-to-refresh list below a fixed empty-state
 * heading. The DAO's observeAll stream is collected only while the host activity's lifecycle
 * allows it. RecordsCollector passes each list to the adapter and scrolls to the top when the
 * count grows. Measuring and layout place the heading first and the refresh container beneath it.
 * The context must be a LifecycleOwner, or the casts in init throw.
 */
package com.cydetro.singwake.compositions

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.CoverEntity
import com.cydetro.common.LifecycleViewGroup
import com.cydetro.singwake.R

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import records.CompositionsAdapter

import app.ui.applySystemBarMargins as applyBorderEndSide
import app.ui.setMarginsDefaulted as applyMargins
import app.ui.dp
import app.ui.layoutAt as layout
import app.ui.heightWithMargins as measuredBottom
import app.ui.recyclerView
import app.ui.setTypeface
import app.ui.textView

class CompositionsLayout(context: Context) : LifecycleViewGroup(context) {

    private val adapter = CompositionsAdapter()
    private val layoutManager = LinearLayoutManager(context)

    private val emptyView = textView(EmptyViewStyle)
    private val refreshLayout = SwipeRefreshLayout(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        applyMargins(top = 8.dp)
        // The list is created without a parent and hosted by the refresh layout.
        addView(this@CompositionsLayout.recyclerView(attachToParent = false) {
            setPadding(0, 16.dp, 0, 16.dp)
            adapter = this@CompositionsLayout.adapter
            layoutManager = this@CompositionsLayout.layoutManager
            clipToPadding = false
            addItemDecoration(RecordItemDecoration())
        })
        this@CompositionsLayout.addView(this)
        setOnRefreshListener(this@CompositionsLayout::onRefresh)
    }

    /**
     * Record count from the previous emission. It starts at 0, so the first non-empty list counts
     * as growth.
     */
    private var lastCount = 0

    private class RecordsCollector(
        private val layout: CompositionsLayout,
    ) : FlowCollector<List<CoverEntity>> {
        override suspend fun emit(value: List<CoverEntity>) {
            val list = value
            layout.adapter.setRecords(list)
            val count = list.size
            // Only growth scrolls. Going from 3 to 4 records posts a scroll to position 0 after
            // 200 ms; 4 to 4 or 4 to 2 does not.
            if (count > layout.lastCount) {
                layout.postDelayed(layout::scrollToTop, 200)
            }
            // Updated after the comparison so the next emission is compared with this one.
            layout.lastCount = count
        }
    }

    private object EmptyViewStyle : (TextView) -> Unit {
        override fun invoke(view: TextView) {
            view.applyMargins(start = 16.dp, top = 48.dp)
            view.setText(R.string.title_generation_empty)
            view.setTypeface(32f, R.color.text_secondary, 700)
            view.applyBorderEndSide(top = true)
        }
    }

    init {
        (context as LifecycleOwner).lifecycleScope.launch {
            // flowWithLifecycle collects only while the activity is at least started. Collection
            // stops below that and restarts when the activity returns.
            RalneRixDatabase.instance.coverDao().observeAll()
                .flowWithLifecycle((context as LifecycleOwner).lifecycle)
                .collect(RecordsCollector(this@CompositionsLayout))
        }
        refreshLayout.isRefreshing = true
        // Runs in this view's own lifecycle scope, not the activity's, which was used for the
        // database collection above.
        lifecycleScope.launch {
            onRefresh()
        }
    }

    /**
     * Called both from the swipe gesture and from init; it only hides the refresh indicator.
     */
    private fun onRefresh() {
        refreshLayout.isRefreshing = false
    }

    private fun scrollToTop() {
        layoutManager.scrollToPosition(0)
    }

    override fun onReady() {}

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        emptyView.layout(emptyView.marginLeft, emptyView.marginTop)
        // The container sits below the heading plus its own 8dp top margin. A heading bottom of
        // 120px gives topY = 120 + 8dp.
        val topY = emptyView.bottom + refreshLayout.marginTop
        refreshLayout.layout(0, topY)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(emptyView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val top = emptyView.measuredBottom
        // The heading's height with margins is passed as used height, so the refresh container is
        // measured against the remaining space.
        measureChildWithMargins(refreshLayout, widthMeasureSpec, 0, heightMeasureSpec, top)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
