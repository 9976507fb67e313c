/*
 * Shows one of three pages in a container above a bottom menu and switches the page whenever the
 * activity-scoped VoiceViewModel's pageType changes. Each page is built once and cached in an
 * array indexed by page type, so returning to a page reuses the same view. onMeasure sizes the
 * menu first and gives the container the remaining height. onLayout puts the container at the top
 * with the menu directly below it.
 */
package com.cydetro.singwake.main

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import com.cydetro.common.LifecycleViewGroup
import com.cydetro.singwake.R
import com.cydetro.singwake.compositions.CompositionsLayout
import com.cydetro.singwake.guide.BottomMenu
import com.cydetro.singwake.home.HomeLayout
import com.cydetro.singwake.more.MoreLayout
import app.ui.resolveColor as color
import app.ui.applySystemBarMargins as ignoreInsets
import app.ui.measuredHeightWithMargins
import app.ui.layoutAt as placeChild
import viewmodel.VoiceViewModel

class MainLayout(context: Context) : LifecycleViewGroup(context) {

    /**
     * Throws ClassCastException unless the context is a ComponentActivity; the view model is
     * resolved lazily, on first use in onReady.
     */
    private val viewModelLazy = (context as ComponentActivity).viewModels<VoiceViewModel>()

    private val viewModel get() = viewModelLazy.value

    // The home page is created up front, the other pages on first selection.
    private val pages: Array<View?> = arrayOf<View?>(HomeLayout(context), null, null)
    private val pageContainer: FrameLayout = FrameLayout(context).apply {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }.also(::addView)

    private val bottomMenu = BottomMenu(context).apply { ignoreInsets(bottom = true) }.also(::addView)

    override fun onReady() {
        // pageType must be 0, 1 or 2, because it indexes the three-slot pages array before the
        // when is reached.
        viewModel.pageType.observe(this) {
            pageContainer.apply {
                // The first time 1 or 2 arrives, the page is built and stored, so selecting 1
                // twice creates only one CompositionsLayout.
                val page = pages[it] ?: when (it) {
                    0 -> HomeLayout(context)
                    1 -> CompositionsLayout(context)
                    else -> MoreLayout(context)
                }.also { v -> pages[it] = v }
                // Clearing first detaches the old page and keeps the container to one child;
                // re-adding a cached page that still had this parent would throw
                // IllegalStateException.
                removeAllViews()
                addView(page)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? Activity)?.window
            ?.navigationBarColor = color(R.color.transparent)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The menu is measured first so its height, with margins, can be subtracted from the
        // container's height.
        measureChild(bottomMenu, widthMeasureSpec, heightMeasureSpec)

        measureChildWithMargins(
            pageContainer, widthMeasureSpec, 0, heightMeasureSpec, bottomMenu.measuredHeightWithMargins()
        )

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        pageContainer.placeChild(0, 0)

        // Example: a 2000px-tall parent with a 160px menu and no container margins gives an 1840px
        // container, so the menu sits at y 1840 and ends at the bottom edge.
        bottomMenu.placeChild(0, pageContainer.bottom)
    }
}
