/*
 * Hosts the main screen as a content frame above a bottom tab bar, and the frame shows one page
 * chosen by the view model's progress value. A page is built the first time it is requested and
 * cached in pageViews, so switching back reuses the same view. Measuring sizes the tab bar first
 * and gives the frame the remaining height, and layout stacks the frame and then the bar.
 */
package app.ui.main

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelLazy
import app.recorditem.RecordListLayout
import app.ui.LifecycleViewGroup
import app.ui.getHeightWithMargins
import app.ui.layoutStart
import app.ui.resolveColor
import app.ui.history.HistoryListView
import app.ui.mine.MineLayout
import com.cydetro.ralnerix.R
import ui.home.HomeLayout2

class MainPageView(context: Context) : LifecycleViewGroup(context) {


    /**
     * The view model comes from the activity's store, so this view shares one MainViewModel
     * instance with the activity. The cast needs a ComponentActivity context.
     */
    private val viewModelLazy = (context as ComponentActivity).let { activity ->
        ViewModelLazy(
            MainViewModel::class,
            { activity.viewModelStore },
            { activity.defaultViewModelProviderFactory },
            { activity.defaultViewModelCreationExtras }
        )
    }

    private val viewModel: MainViewModel
        get() = viewModelLazy.value

    /**
     * Index 0 is built eagerly, and slots 1 to 3 stay null until that page is first shown.
     */
    private val pageViews = arrayOf<View?>(HomeLayout2(context), null, null, null)
    private val contentLayout = FrameLayout(context)
    private val bottomBar = BottomTabBar(context)

    override fun onLifecycleCreated() {
        viewModel.progress.observe {
            // Progress values must stay within 0..3, the array's bounds, and 3 falls to the
            // history list.
            var pageView = pageViews[it]
            if (pageView == null) {
                pageView = when (it) {
                    0 -> HomeLayout2(context)
                    1 -> MineLayout(context)
                    2 -> RecordListLayout(context)
                    else -> HistoryListView(context)
                }
                pageViews[it] = pageView
            }
            contentLayout.removeAllViews()
            contentLayout.addView(pageView)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = (context as? Activity)?.window ?: return
        window.navigationBarColor = resolveColor(R.color.bottom_nav_bar_color)
    }

    init {
        // MarginLayoutParams is needed because measureChildWithMargins casts the child's params to
        // that type.
        contentLayout.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(contentLayout)

        addView(bottomBar)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        contentLayout.layoutStart(0, 0)
        bottomBar.layoutStart(0, contentLayout.bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(bottomBar, widthMeasureSpec, heightMeasureSpec)
        // Passing the bar's height with margins as used height leaves the frame the space above
        // the bar.
        measureChildWithMargins(contentLayout, widthMeasureSpec, 0, heightMeasureSpec, bottomBar.getHeightWithMargins())
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
