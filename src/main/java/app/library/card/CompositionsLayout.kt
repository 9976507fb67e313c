/*
 * Shows a page with a title above a pull-to-refresh list of generation records. The list is fed
 * only from the local database, through a flow collected while the owning lifecycle is active. A
 * refresh asks the server for the generation list and writes the result into the database, so the
 * change reaches the list through that same flow. A refresh starts on construction with the
 * spinner shown, and the spinner is cleared once the request has returned, whatever its outcome.
 * Measuring and layout place the title first and stack the refresh container below it.
 */
package app.library.card

import app.R
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ralnerix.api.ApiServices
import app.ralnerix.api.withCatching
import app.ui.DeviceInfo
import app.ui.LifecycleViewGroup
import app.ui.getHeightWithMargins
import app.ui.layoutAligned
import app.ui.recyclerView
import app.ui.setMarginsDefaulted
import app.ui.setTextStyle
import app.ui.textView
import app.ui.toPxInt
import app.util.AppConfig
import com.cydetro.ralnerix.room.RalneRixDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CompositionsLayout(context: Context) : LifecycleViewGroup(context) {

    /**
     * Size of the previous emission. Starting at zero makes the first non-empty emission scroll to
     * the end.
     */
    private var lastCount = DEFAULT_INT

    val adapter = RecordListAdapter()
    val layoutManager: LinearLayoutManager = LinearLayoutManager(context)

    val header = textView {
        setMarginsDefaulted(16.toPxInt(), 48.toPxInt())
        setText(R.string.header_composition_page)
        setTextStyle(32f, R.color.primary_color, 700)
    }

    private val refreshLayout: SwipeRefreshLayout

    init {
        // The list is not added as a direct child, because it is nested inside the refresh
        // container instead.
        val list = recyclerView(addToParent = false) {
            this.setPadding(0, 16.toPxInt(), 0, 16.toPxInt())
            this.setAdapter(this@CompositionsLayout.adapter)
            this.setLayoutManager(this@CompositionsLayout.layoutManager)
            // Lets items scroll through the top and bottom padding instead of being cut off at it.
            this.setClipToPadding(false)
            this.addItemDecoration(ListItemDecoration())
        }
        val swipeLayout = SwipeRefreshLayout(context)
        swipeLayout.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        swipeLayout.setMarginsDefaulted(top = 8.toPxInt())
        swipeLayout.addView(list)
        addView(swipeLayout)
        swipeLayout.setOnRefreshListener { queryGenerations() }
        refreshLayout = swipeLayout

        (context as LifecycleOwner).lifecycleScope.launch {
            val flow = RalneRixDatabase.instance.recordDao().observeRecords()
                .flowWithLifecycle((context as LifecycleOwner).lifecycle)
            flow.collect { data ->
                adapter.submitList(data)
                // Only growth scrolls to the last item; a shrink or a same-size update leaves the
                // position as it is. Example: lastCount 3 and a new emission of 4 scroll to index
                // 3.
                if (data.size > lastCount) {
                    // currentList is read when the runnable runs, 200 ms after posting, not when
                    // it is posted.
                    this@CompositionsLayout.postDelayed({
                        adapter.currentList.takeIf { it.isNotEmpty() }
                            ?.let { layoutManager.scrollToPosition(it.size - 1) }
                    }, 200)
                }
                lastCount = data.size
            }
        }

        // Setting the spinner from code does not fire the refresh listener, so the query is
        // started directly here.
        refreshLayout.setRefreshing(true)
        queryGenerations()
    }

    /**
     * The request is keyed by the device IMEI and the app identifier. On success, the rows shown
     * at that moment and the server data are passed to the DAO on the IO dispatcher.
     */
    private fun queryGenerations() {
        lifecycleScope.launch {
            val fetchResult = withCatching {
                ApiServices.serverApi.getGenerationList(
                    DeviceInfo.imei,
                    AppConfig.appIdentifier
                )
            }
            if (fetchResult.isSuccess()) {
                withContext(Dispatchers.IO) {
                    RalneRixDatabase.instance.recordDao()
                        .updateRecords(adapter.currentList, fetchResult.getData())
                }
            }
            refreshLayout.setRefreshing(false)
        }
    }

    override fun onLifecycleCreated() {

    }

    /**
     * The title sits at its own left and top margins. The container starts at x 0, below the
     * title's bottom plus the container's own top margin.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val title = header
        title.layoutAligned(
            (title.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            (title.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
            Gravity.START
        )
        val content = refreshLayout
        content.layoutAligned(
            0,
            title.bottom + ((content.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val title = header
        // The title is measured first, because its height with margins is charged against the
        // height available to the container.
        measureChildWithMargins(header, widthMeasureSpec, 0, heightMeasureSpec, 0)

        val content = refreshLayout
        val headerHeight = title.getHeightWithMargins()
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, headerHeight)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private companion object {
        const val DEFAULT_INT = 0
    }
}
