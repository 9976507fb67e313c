/*
 * Draws a bottom navigation bar with three tabs and keeps the highlighted tab in step with the
 * activity's MainViewModel. A tap on a tab writes its index into viewModel.progress and logs an
 * analytics event. The bar observes progress once its lifecycle is created, and each emitted index
 * is passed to selectTab, which recolours the text and moves the selected state. The bar reserves
 * the system navigation bar height below its own row.
 */
package app.main.nav

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.isVisible
import app.analytics.Analytics
import app.ui.LifecycleViewGroup
import app.ui.createCustomView
import app.ui.createRippleLayerDrawable
import app.ui.createStateListBackground
import app.ui.getWidthWithMargins
import app.ui.layoutAligned
import app.ui.main.MainViewModel
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.toPxInt
import app.util.setValueIfChanged
import com.cydetro.ralnerix.R

class BottomTabBar(context: Context) : LifecycleViewGroup(context) {
    /**
     * The lazy delegate casts the context to ComponentActivity on first access, so the bar must be
     * created with such an activity as its context.
     */
    private val viewModel: MainViewModel by (this.context as ComponentActivity).viewModels()

    /**
     * Each tab's position in this array must equal the index passed to createTab, because
     * selectTab looks tabs up by the index the click listener posts.
     */
    private val tabViews: Array<TextView> = arrayOf(
        createTab(0, R.string.home_tab_label, R.drawable.svd_nav_home, R.drawable.svd_nav_home_selected),
        createTab(1, R.string.my_compositions_tab_label, R.drawable.svd_nav_compositions, R.drawable.svd_nav_compositions_selected),
        createTab(2, R.string.more_tab_label, R.drawable.svd_nav_more, R.drawable.svd_nav_more_selected)
    )
    /**
     * Stays -1 until the first observed value, so the first selectTab call has no previous tab to
     * reset.
     */
    private var selectedIndex = -1

    /**
     * The click listener only posts the index; the highlight changes later, when the progress
     * observer runs selectTab.
     */
    fun createTab(index: Int, textResId: Int, normalIconRes: Int, selectedIconRes: Int) =
        createCustomView(toPxInt(120), -1) {
            setPadding(0, toPxInt(8), 0, 0)
            setText(textResId)
            textSize = 12f
            setFontWeight(600)
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            // Both icons go into one state list, so flipping the view's isSelected flag in
            // selectTab is enough to swap the drawn icon.
            val background = createStateListBackground(normalIconRes, selectedIconRes)
            setCompoundDrawablesWithIntrinsicBounds(null, background.createRippleLayerDrawable(context), null, null)
            compoundDrawablePadding = toPxInt(4)
            setDebouncedClickListener {
                viewModel.progress.setValueIfChanged(index)
                when (index) {
                    0 -> Analytics.track("home_tab_click")
                    1 -> Analytics.track("my_compositions_tab_click")
                    2 -> Analytics.track("more_tab_click")
                }
            }
        }

    private fun selectTab(index: Int) {
        // getOrNull returns null for the initial -1, so nothing is reset on the first call. An
        // index outside 0..2 makes tabViews[index] throw.
        tabViews.getOrNull(selectedIndex)?.setTextColor(Color.WHITE)
        tabViews[index].setTextColor(resolveColor(R.color.red))
        tabViews.getOrNull(selectedIndex)?.isSelected = false
        selectedIndex = index
        tabViews[index].isSelected = true
    }

    override fun onLifecycleCreated() {
        // The ViewModel value drives every highlight change, including the first, so tab state
        // follows progress, not the taps themselves.
        viewModel.progress.observe(this) { selectTab(it) }
    }

    // Spreads the visible tabs evenly across the width, with half a gap at the start.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Example: a 900 px width with three 240 px tabs leaves 180, so offset is 60. Tabs start
        // at x = 30, 330 and 630, and the last one ends at 870, which leaves 30 at the end.
        val offset = (right - left - children.sumOf { it.getWidthWithMargins() }) / childCount
        var x = offset / 2
        for (child in children) if (child.isVisible) {
            child.layoutAligned(x, 0, Gravity.START)
            x += child.getWidthWithMargins() + offset
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    init {
        val navHeight = context.resources.run {
            // The id is 0 when the platform defines no such dimension, and navHeight then falls
            // back to 0.
            val id = getIdentifier("navigation_bar_height", "dimen", "android")
            if (id > 0) getDimensionPixelSize(id) else 0
        }
        // The bar's height is 60 converted by toPxInt plus the system navigation bar, so the tabs
        // stay above the system buttons when content draws under them.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toPxInt(60) + navHeight)
        setBackgroundColor(resolveColor(R.color.surface_primary))
    }

    companion object
}
