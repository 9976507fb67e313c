/*
 * Shows the user's separation tracks as a screen built in code: a title, a search field, a
 * pull-to-refresh list, a bottom shadow and a tip that opens the guide. bindObservers collects the
 * stored separation rows and feeds them to the adapter. When the list grows and its last row is
 * ongoing, refreshData waits, fetches the list from the server and writes it back through the DAO,
 * and the flow then delivers the new rows. onMeasure and onLayout stack title, hint and list from
 * the top and pin the shadow and tip to the bottom.
 */
package com.cydetro.ralnerix.ui.separation

import A2.RefreshListener
import T5.ScrollRunnable
import T5.SeparationAdapter
import V6.DurationHelper
import Z5.AppInfo
import app.ui.launchIO
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.setDebouncedClickListener as click
import app.ui.dp
import app.ui.dpF
import c6.getAuthorization
import app.ui.resolveColor as getColor
import app.ui.heightWithMargins
import app.ui.layoutAt as position
import app.ui.recyclerView
import app.ui.setStrokedBackground as setBackgroundStroke
import app.ui.setMarginsDefaulted as setMargin
import app.ui.layoutAt as setPosition
import app.ui.setTypeface
import app.ui.textView
import app.ui.view
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import com.cydetro.common.LifecycleViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import q5.AppApi
import q5.execute
import q5.showError
import app.ui.DimensionHelper
import app.ui.base.ImageTextViewFactory

class SeparationLayout(context: Context) : LifecycleViewGroup(context) {

    companion object {
        /**
         * Starting at zero means the first non-empty emission counts as growth, so it also
         * triggers the scroll and the possible refresh.
         */
        private const val INITIAL_COUNT = 0
    }

    private val titleView = ImageTextViewFactory.titleText(this, R.string.separation_my_tracks)
    private val hintView = textView(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)) {
        setMargin(dp(16), dp(24), dp(16))
        setPadding(dp(12), 0, dp(12), 0)
        setHint(R.string.separation_search_hint)
        setIncludeFontPadding(false)
        textSize = 12f
        setTypeface(400)
        setTextColor(Color.WHITE)
        setHintTextColor(getColor(R.color.color_ade60000))
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.svg_separation_search, 0, 0, 0)
        // Paints a rounded, stroked pill so the text view reads as a search field.
        setBackgroundStroke(dpF(20), getColor(R.color.color_2000), dp(0.5), getColor(R.color.color_282828))
        click(ContextClickListener(context))
    }
    private val adapter = SeparationAdapter()
    private val layoutManager = LinearLayoutManager(context)
    private val refreshLayout =
        recyclerView(addToParent = false) {
            adapter = this@SeparationLayout.adapter
            layoutManager = this@SeparationLayout.layoutManager
            // With clipToPadding off, the 80dp bottom padding lets the last rows scroll up past
            // the bottom area, where the 78dp shadow and the tip are placed.
            setPadding(0, dp(8), 0, dp(80))
            clipToPadding = false
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }.let { recyclerView ->
            SwipeRefreshLayout(context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setMargin(top = dp(8))
                addView(recyclerView)
                // The refresh container attaches itself to this layout, so the list reaches the
                // hierarchy only through it.
                this@SeparationLayout.addView(this)
                setOnRefreshListener(RefreshListener(this@SeparationLayout, 13))
            }
        }
    private val shadowView = view(ViewGroup.LayoutParams.MATCH_PARENT, dp(78), true) {
        background = GradientDrawable().apply {
            // Fades from translucent to opaque black, top to bottom, over the bottom of the list.
            colors = intArrayOf(Color.parseColor("#91000000"), Color.BLACK)
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }
    }
    private val tipView =
        ImageTextViewFactory.imageText(this, R.string.separation_tip_info).apply {
            setMargin(dp(16), end = dp(16), bottom = dp(20))
            click {
                this.context.startActivity(Intent(this.context, SeparationGuideActivity::class.java))
            }
        }
    /**
     * Holds the size of the last emitted list, so growth is detected only against the previous
     * emission.
     */
    private var lastCount = INITIAL_COUNT
    override fun bindObservers() {
        // flowWithLifecycle collects only while the lifecycle is at least started, but lastCount
        // persists across those pauses.
        lifecycleScope.launch {
            RalneRixDatabase.instance.separationDao().getAll().flowWithLifecycle(lifecycle)
                .collect { list ->
                    adapter.submitList(list)
                    // New items arrived: scroll and schedule a refresh for an unfinished one
                    if (list.size > lastCount) {
                        this@SeparationLayout.postDelayed(ScrollRunnable(this@SeparationLayout), 200)
                        list.lastOrNull()?.let {
                            // Only the newest row is checked, so an ongoing row earlier in the
                            // list schedules nothing here.
                            if (it.isOngoing()) {
                                refreshData(DurationHelper.toDelay(it.endTime() - System.currentTimeMillis()))
                            }
                        }
                    }
                    lastCount = list.size
                }
        }
    }

    private fun refreshData(delay: Long) {
        // The request and the database write run off the main thread, and only the spinner reset
        // switches back to Main.
        launchIO {
            // A negative delay skips the refresh
            if (delay < 0) return@launchIO
            // A zero delay fetches at once, and a positive one suspends first without blocking a
            // thread.
            if (delay > 0) {
                kotlinx.coroutines.delay(delay)
            }
            val model = execute {
                AppApi.instance.getSeparationList(
                    authorization = getAuthorization(),
                    limit = 100,
                    appName = AppInfo.appName
                )
            }
            if (model.isSuccess()) {
                // The DAO receives both the rows currently shown and the server rows, and the
                // table change then comes back through the flow collected in bindObservers.
                RalneRixDatabase.instance.separationDao().replaceAll(adapter.currentList, model.data)
            } else {
                showError()
            }
            // The spinner stops after both success and failure, so a failed pull-to-refresh does
            // not stay spinning.
            withContext(Dispatchers.Main) {
                refreshLayout.isRefreshing = false
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        titleView.setPosition(
            (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
            Gravity.START
        )
        hintView.setPosition(
            (hintView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            titleView.bottom + ((hintView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
        // Each child's top is the previous child's bottom plus its own top margin, so the title
        // and hint must be laid out first.
        refreshLayout.setPosition(
            (refreshLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            hintView.bottom + ((refreshLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
        val layoutHeight = bottom - top
        // For example, a layout height of 1000 and a shadow height with margins of 234 put the
        // shadow's top at 766, flush with the bottom edge.
        shadowView.position(0, layoutHeight - shadowView.heightWithMargins)
        // Tip sits at the bottom edge
        DimensionHelper.layoutAtBottom(
            tipView,
            layoutHeight,
            tipView,
            (tipView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(hintView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChild(shadowView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(tipView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // The title and hint heights are passed as used height, so the list is measured to fill
        // only what remains below them; those two must be measured before this call.
        measureChildWithMargins(
            refreshLayout,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            titleView.heightWithMargins + hintView.heightWithMargins
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
