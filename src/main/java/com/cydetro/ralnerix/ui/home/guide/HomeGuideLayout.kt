/*
 * Builds a guide sheet that stacks a centered title, a swipeable pager of guide pages, a page
 * indicator and a rate entry in one column. Children are laid out top to bottom in the order they
 * were added, so the order in init is also the order on screen. Measuring takes two passes: every
 * child except the pager is measured first, and the pager then gets exactly the height left over,
 * so it stretches or shrinks to fill the sheet.
 */
package com.cydetro.ralnerix.ui.home.guide

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import com.cydetro.ralnerix.ui.dialog.RateLayout
import com.cydetro.ralnerix.ui.home.ViewPagerIndicator
import onboarding.GuideAdapter
import paging.IndicatorPageListener
import app.ui.dp
import app.ui.heightWithMargins
import app.ui.layoutAt as layoutChild
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setDebouncedClickListener as setOnClick
import app.ui.padding as setPaddingInsets
import app.ui.getStringRes as stringOf
import app.ui.textView
import app.ui.viewPager2
import app.ui.base.imageTextView

class HomeGuideLayout(context: Context) : BaseSheetLayout(context) {
    private val pager: ViewPager2

    init {
        textView {
            gravity = Gravity.CENTER
            setMargins(0, dp(26), 0, 0)
            setText(R.string.title_guide)
            // The app name is passed as the format argument of the title string.
            text = context.getString(R.string.title_guide, stringOf(R.string.app_name))
            setTextColor(Color.WHITE)
            setTextSize(18f)
            setFontWeight(600)
        }
        pager = viewPager2 {
            setMargins(0, dp(26), 0, 0)
            adapter = GuideAdapter()
        }

        val indicator = ViewPagerIndicator(context)
        indicator.layoutParams = MarginLayoutParams(-1, -2)
        indicator.setMargins(0, dp(16), 0, 0)
        indicator.viewPager = pager
        // The indicator is wired both ways: it holds a reference to the pager, and a listener
        // wrapping the indicator is registered for the pager's page changes.
        pager.registerOnPageChangeCallback(IndicatorPageListener(indicator))
        addView(indicator)

        imageTextView(R.string.guide_rate).apply {
            setPaddingInsets(dp(16), dp(24), dp(16), dp(24))
            // The sheet is dismissed before the context and the fixed key string are handed to
            // RateLayout.showOnce.
            setOnClick {
                dismiss()
                RateLayout.showOnce(context, "rate_entry_function")
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var y = 0
        for (i in children) {
            val params = i.layoutParams as? MarginLayoutParams
            val x = params?.leftMargin ?: 0
            val marginY = params?.topMargin ?: 0
            layoutChild(x, y + marginY, Gravity.START, i)
            y += i.heightWithMargins
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var usedHeight = 0
        // Example: with a 900px height spec, if the title, indicator and rate entry take 300px
        // including their margins, the pager gets an EXACTLY spec of 600px.
        for (child in children) if (child != pager) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            usedHeight += child.heightWithMargins
        }

        // The pager takes whatever height the other children leave
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            View.MeasureSpec.getSize(heightMeasureSpec) - usedHeight,
            View.MeasureSpec.EXACTLY
        )
        measureChildWithMargins(pager, widthMeasureSpec, 0, heightSpec, 0)
        usedHeight += pager.heightWithMargins

        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(usedHeight, heightMeasureSpec)
        )
    }
}
