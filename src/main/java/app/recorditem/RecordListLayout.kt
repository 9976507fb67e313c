/*
 * Builds a page with a title at the top, a pull-to-refresh list below it and a button fixed to the
 * bottom edge. The list shows only what the local table emits, and the server reaches the screen
 * only through the table: refresh writes the server's list into the table, and the collector
 * started in init passes the new rows to the adapter. The context is cast to LifecycleOwner both
 * for that collector and for each refresh.
 */
package app.recorditem

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ralnerix.api.ApiServices
import app.ralnerix.api.withCatching
import app.ui.DeviceInfo
import app.ui.LifecycleViewGroup
import app.ui.base.createTitleView
import app.ui.base.createTitledText
import app.ui.dp
import app.ui.heightWithMargins
import app.ui.layoutAt as layoutAligned
import app.ui.layoutAtBottom
import app.ui.recyclerView
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import app.util.AppConfig
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The separation records ("stems" page): the list follows the local table, a pull (and the first
 * load) syncs the table with the server's list, and the button at the bottom opens the separation
 * guide. Its context must be a ComponentActivity.
 */
class RecordListLayout(context: Context) : LifecycleViewGroup(context) {

    val adapter = RecordAdapter()

    private val titleView = createTitleView(R.string.separation_my_tracks).apply {
        setMarginsDefaulted(left = 16.dp, top = 16.dp)
    }

    val refreshLayout: SwipeRefreshLayout

    /**
     * Init runs before guideButton's initializer, so the button is added after the refresh layout.
     */
    init {
        val list = recyclerView(addToParent = false) {
            adapter = this@RecordListLayout.adapter
            layoutManager = LinearLayoutManager(context)
            // The bottom padding lets the last row scroll clear of the guide button.
            setPadding(0, 8.dp, 0, 84.dp)
            clipToPadding = false
        }
        refreshLayout = SwipeRefreshLayout(context).apply {
            layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setMarginsDefaulted(top = 8.dp)
            addView(list)
            setOnRefreshListener { refresh() }
        }
        addView(refreshLayout)

        val owner = context as LifecycleOwner
        // flowWithLifecycle stops the collection when the host drops below STARTED and starts it
        // again on return, so table changes are picked up on resume.
        owner.lifecycleScope.launch {
            RalneRixDatabase.instance.separationDao().getAll().flowWithLifecycle(owner.lifecycle)
                .collect { adapter.submitList(it) }
        }
        // The spinner is turned on by hand for the first load, since it shows by itself only after
        // a pull.
        refreshLayout.isRefreshing = true
        refresh()
    }

    // Created after the list, so it draws over the list's bottom.
    private val guideButton = createTitledText(R.string.separate_the_audio).apply {
        setMarginsDefaulted(left = 16.dp, right = 16.dp, bottom = 20.dp)
        setDebouncedClickListener {
            context.startActivity(Intent(context, SeparationGuideActivity::class.java))
        }
    }

    /** Replaces the table with the server's list; on failure the table is left as it is. */
    fun refresh() {
        (context as LifecycleOwner).lifecycleScope.launch {
            // Failures come back as a result instead of a throw, so the spinner below is cleared
            // on success and on failure alike.
            val result = withCatching {
                ApiServices.serverApi.getSeparationList(DeviceInfo.imei, 100, AppConfig.appIdentifier)
            }
            if (result.isSuccess()) {
                withContext(Dispatchers.IO) {
                    val dao = RalneRixDatabase.instance.separationDao()
                    // The rows now in the adapter are passed in as the old set, and the server's
                    // rows as the new one.
                    dao.replaceAll(adapter.currentList, result.data)
                }
            }
            // This runs after the IO block finishes, so the spinner stays on until the table has
            // been written.
            refreshLayout.isRefreshing = false
        }
    }

    override fun onLifecycleCreated() {
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleView.layoutAligned(titleView.marginLeft, titleView.marginTop, Gravity.START)
        refreshLayout.layoutAligned(0, titleView.bottom + refreshLayout.marginTop, Gravity.START)
        // b - t is this view's own height, so the button stays at the bottom edge whatever the
        // offset.
        guideButton.layoutAtBottom(b - t, guideButton.marginLeft, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(guideButton, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // The title's height with margins counts as used, so the refresh layout gets the rest. For
        // example, with an 800 px height and a title taking 60 px, the refresh layout gets 740 px
        // minus its own 8dp top margin.
        measureChildWithMargins(refreshLayout, widthMeasureSpec, 0, heightMeasureSpec, titleView.heightWithMargins)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
