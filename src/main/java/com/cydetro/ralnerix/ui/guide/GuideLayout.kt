/*
 * Hosts the guide pager with a page indicator pinned to the bottom centre, and makes the window
 * draw behind transparent system bars while attached. Pages come from GuideAdapter. The indicator
 * follows the pager through both its viewPager reference and an IndicatorPageCallback. Reaching
 * the last page locks swiping and hides the indicator for good.
 */
package com.cydetro.ralnerix.ui.guide

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import com.cydetro.ralnerix.ui.home.ViewPagerIndicator
import guidekit.GuideAdapter
import indicatorkit.IndicatorPageCallback
import app.ui.applySystemBarInsets
import app.ui.dp
import app.ui.layoutAt as layout
import app.ui.layoutAt as layoutWithGravity
import app.ui.measuredHeightWithMargins
import app.ui.setMarginsDefaulted as setStyle
import app.ui.viewPager2

class GuideLayout(context: Context) : ViewGroup(context) {
    private val adapter = GuideAdapter(context)
    private val pager = viewPager2(-1, -1) {
        adapter = this@GuideLayout.adapter
    }
    private val indicator = ViewPagerIndicator(context).apply {
        layoutParams = MarginLayoutParams(-2, -2)
        setStyle(bottomMargin = 30.dp)
        setCustomizeCount(4)
        viewPager = pager
        pager.registerOnPageChangeCallback(IndicatorPageCallback(this))
    }

    init {
        addView(indicator)
        indicator.applySystemBarInsets(bottom = true)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                // Once the last page is selected, the user can no longer swipe back and the
                // indicator disappears; nothing here restores either.
                if (position == adapter.itemCount - 1) {
                    pager.setUserInputEnabled(false)
                    indicator.visibility = View.GONE
                }
            }
        })
    }

    override fun onAttachedToWindow() {
        // Lets content extend under the status and navigation bars, which become transparent;
        // nothing happens when the context is not an Activity.
        super.onAttachedToWindow()
        (context as? Activity)?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Only the decor-fits setting is restored on detach; the bar colours stay transparent.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? Activity)?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, true)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { child -> measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        pager.layout(0, 0)
        // The indicator's top is the layout height minus its measured height and margins, so its
        // 30dp bottom margin sits against the bottom edge.
        layoutWithGravity(0, b - t - indicator.measuredHeightWithMargins, Gravity.CENTER_HORIZONTAL, indicator)
    }

    companion object {
        /**
         * Shared bottom spacing, used by GuidePrivacyLayout for its continue button.
         */
        val BOTTOM_MARGIN = 60.dp
    }
}
