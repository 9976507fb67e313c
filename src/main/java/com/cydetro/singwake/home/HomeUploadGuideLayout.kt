/*
 * A sheet layout of fixed height that hosts HomeUploadGuide in a scroll view and clips it to
 * rounded corners. Each time the sheet leaves the window, it calls RateLayout.showOnce with a
 * fixed key.
 */
package com.cydetro.singwake.home

import android.content.Context
import android.view.View
import android.widget.ScrollView
import com.cydetro.ralnerix.ui.BaseSheetLayout
import com.cydetro.ralnerix.ui.dialog.RateLayout
import kotlin.math.roundToInt
import app.ui.DimenConverter
import app.ui.RoundOutlineProvider
import app.ui.ViewUtils

class HomeUploadGuideLayout(context: Context) : BaseSheetLayout(context) {
    val guideScroll: ScrollView

    init {
        // The sheet height is the display height divided by 1.6, so 2400px gives 1500px, fixed at
        // construction.
        val height0 = resources.displayMetrics.heightPixels / 1.6
        guideScroll = ScrollView(context).apply {
            layoutParams = MarginLayoutParams(-1, -1)
            addView(HomeUploadGuide(context))
            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
        }.also { addView(it) }
        val height = height0.roundToInt()
        setLayoutParams(MarginLayoutParams(-1, height))
        setOutlineProvider(RoundOutlineProvider(DimenConverter.dpToFloat(20)))
        // Clips drawing to the outline from RoundOutlineProvider, so the scrolling image stays
        // inside the 20dp corners.
        clipToOutline = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Runs on every detach; any once-only limit is left to showOnce.
        RateLayout.showOnce(context, "rate_entry_function")
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        ViewUtils.layoutAt(guideScroll, 0, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(guideScroll, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // The scroll view is measured against the sheet's own specs, so it fills whatever height
        // the parent grants.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
