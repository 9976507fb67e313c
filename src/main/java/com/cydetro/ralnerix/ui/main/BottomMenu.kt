/*
 * Shows a bar of four text tabs and highlights the tab that the activity's shared VoiceViewModel
 * reports as selected. The tabs are built in init, and the third is hidden there. Once onReady
 * runs, every selectedTab change goes through setSelectedItem, which moves a colour gradient and
 * the selected state from the previous tab to the new one. onMeasure measures the tabs, and
 * onLayout spreads the visible ones across the width with equal gaps between them.
 */
package com.cydetro.ralnerix.ui.main

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import com.cydetro.ralnerix.R
import com.cydetro.common.LifecycleViewGroup
import config.AppInfoProvider
import model.TabItem
import model.VoiceViewModel
import app.ui.DimenConverter
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils

internal class BottomMenu(context: Context) : LifecycleViewGroup(context) {
    /**
     * Resolved lazily from the hosting activity, so the context must be a ComponentActivity. The
     * same VoiceViewModel instance is observed by MainLayout, which switches pages on the same
     * selectedTab value.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<VoiceViewModel>()
    val tabs: Array<out TextView>
    /**
     * The value -1 means no tab is selected yet, and getOrNull in setSelectedItem turns it into a
     * no-op on the first selection.
     */
    var selectedIndex = -1

    init {
        // The array order matches the index passed to each tab and the positions that selectedTab
        // carries, so tabs[2] is the tab hidden below and checked in onLayout.
        tabs = arrayOf(
            createTab(
                0,
                R.string.tab_home_title,
                R.drawable.baseline_home_24,
                R.drawable.baseline_home_selected_24,
            ),
            createTab(
                1,
                R.string.tab_my_voice_title,
                R.drawable.baseline_headphones_24,
                R.drawable.baseline_headphones_selected_24
            ),
            createTab(
                2,
                R.string.tab_separation_title,
                R.drawable.baseline_fabric_24,
                R.drawable.baseline_fabric_selected_24
            ),
            createTab(
                3,
                R.string.tab_more_title,
                R.drawable.baseline_apps_24,
                R.drawable.baseline_apps_selected_24
            ),
        )

        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DimenConverter.dpToPx(60),
        )
        setBackgroundColor(ViewUtils.getColor(this, R.color.background))

        //暂时屏蔽音轨分离
        AppInfoProvider.access
        tabs[2].visibility = View.GONE
    }

    fun createTab(
        i: Int,
        titleRes: Int,
        defaultDrawableResId: Int,
        selectedDrawableId: Int,
    ): AppCompatTextView {
        val item = TabItem(
            titleRes,
            defaultDrawableResId,
            selectedDrawableId,
            this,
            i
        )
        return ViewFactory.addTextView(
            this,
            DimenConverter.dpToPx(120),
            ViewGroup.LayoutParams.MATCH_PARENT,
            item
        )
    }

    override fun onReady() {
        viewModel.selectedTab.observe(this) { position ->
            setSelectedItem(position)
        }
    }

    /**
     * Expects a position from 0 to 3; any other value throws on tabs[position]. The previous tab's
     * gradient is reset with -1, -1, and the first two colours of tab_item_color go to the new
     * tab.
     */
    private fun setSelectedItem(position: Int) {
        tabs.getOrNull(selectedIndex)?.let {
            ViewStyler.setTextGradient(it, -1, -1)
        }
        val c = context.resources.getIntArray(R.array.tab_item_color)
        ViewStyler.setTextGradient(tabs[position], c[0], c[1])
        tabs.getOrNull(selectedIndex)?.let {
            it.isSelected = false
        }
        selectedIndex = position
        tabs[position].isSelected = true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val totalWidth = r - l
        // The gap count equals the number of visible tabs, on the assumption that tab 2 is the
        // only child that can be hidden.
        val n = if (tabs[2].visibility == View.VISIBLE) {
            childCount
        } else {
            childCount - 1
        }

        // Example: a width of 1000 and tab widths totalling 600 over n = 3 give a space of 133.
        // The first tab then starts at 66, and each later tab starts one gap after the previous
        // one ends.
        val space = (totalWidth - children.sumOf { ViewUtils.measuredWidthWithMargins(it) }) / n
        var beginX = space/2
        children.forEach { view ->
            if (view.visibility == View.VISIBLE) {
                ViewUtils.layoutWithGravity(beginX, 0, Gravity.START, view)
                beginX += ViewUtils.measuredWidthWithMargins(view) + space
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    companion object
}
