/*
 * Hosts the page for the selected tab above the BottomMenu bar and swaps pages whenever the shared
 * VoiceViewModel's selectedTab changes. Each page is built the first time its tab is selected and
 * kept in an array, so returning to a tab reuses the same view. onMeasure sizes the menu first and
 * gives the container the remaining height. onLayout then stacks the container at the top with the
 * menu directly under it.
 */
package com.cydetro.ralnerix.ui.main

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.home.HomeLayout
import com.cydetro.ralnerix.ui.more.MoreLayout
import com.cydetro.ralnerix.ui.myvoice.MyVoiceLayout
import com.cydetro.ralnerix.ui.separation.SeparationLayout
import com.cydetro.common.LifecycleViewGroup
import model.VoiceViewModel
import app.ui.ViewUtils

internal class MainLayout(context: Context) : LifecycleViewGroup(context) {
    private val viewModel by (this.context as ComponentActivity).viewModels<VoiceViewModel>()
    /**
     * Indexed by tab position. Only the home page exists up front; the others stay null until they
     * are first shown.
     */
    private val pages: Array<View?> = arrayOf(
        HomeLayout(context),
        null,
        null,
        null
    )
    private val container: FrameLayout = FrameLayout(context)
    private val bottomMenu: BottomMenu = BottomMenu(context)

    init {
        container.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(container)

        addView(
            bottomMenu
        )
    }

    override fun onReady() {
        // An index of 4 or more throws on pages[index]. The else branch builds MoreLayout for
        // index 3.
        viewModel.selectedTab.observe(this) { index ->
            var page = pages[index]
            if (page == null) {
                page = when (index) {
                    0 -> HomeLayout(context)
                    1 -> MyVoiceLayout(context)
                    2 -> SeparationLayout(context)
                    else -> MoreLayout(context)
                }
                pages[index] = page
            }
            // Clearing the container first detaches the previous page, so a cached page can be
            // added again without already having a parent.
            container.removeAllViews()
            container.addView(page)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only an Activity context has a window; with any other context, the navigation bar colour
        // is left unchanged.
        val window = (context as? Activity)?.window ?: return
        window.navigationBarColor = ViewUtils.getColor(this, R.color.background)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        ViewUtils.layoutAt(container, 0, 0)
        ViewUtils.layoutAt(bottomMenu, 0, container.bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(bottomMenu, widthMeasureSpec, heightMeasureSpec)
        val bottomHeight = ViewUtils.measuredHeightWithMargins(bottomMenu)
        // The menu's measured height is passed as heightUsed, so the container gets the parent's
        // height minus the bar.
        measureChildWithMargins(
            container, widthMeasureSpec, 0, heightMeasureSpec, bottomHeight
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
