/*
 * Builds a page holding one large, white, centered label and a four-stop gradient made from one
 * dark color. The label is placed so its vertical space ends at the top of the indicator of the
 * VipLayoutA found three parents up. If that ancestor is missing or of another type, onLayout
 * returns early and the label is not laid out.
 */
package com.cydetro.ralnerix.ui.subscription

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils
import app.ui.dp
import app.ui.withAlphaF

class RatingPage(context: Context) : ViewGroup(context) {

    @JvmField
    val gradientColors: IntArray

    @JvmField
    val label: AppCompatTextView

    init {
        val textColor = Color.parseColor("#090B23")
        // The alpha stops are 0, 0.78, 1 and 0, so the color fades in, reaches full strength, then
        // fades out.
        gradientColors = intArrayOf(
            textColor.withAlphaF(0f),
            textColor.withAlphaF(0.78f),
            textColor,
            textColor.withAlphaF(0f),
        )
        // The label gets a 12dp bottom margin, 42dp horizontal padding, weight 600 and text size
        // 32.
        label = ViewFactory.addView(this, spec = {
            ViewStyler.setMargins(this, bottom = 12.dp)
            setPadding(42.dp, 0, 42.dp, 0)
            setTextColor(Color.WHITE)
            ViewStyler.setFontWeight(this, 600)
            textSize = 32f
            gravity = Gravity.CENTER
        })
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The enclosing VipLayoutA sits three levels up; the label is placed right above its indicator
        val parentView = parent?.parent?.parent as? VipLayoutA ?: return
        val indicatorTop = parentView.indicator.top
        val labelHeight = ViewUtils.getVerticalSpace(label)
        // For example, an indicator top of 900 and a label vertical space of 120 give childTop =
        // 780.
        val childTop = indicatorTop - labelHeight
        ViewUtils.layoutChild(0, childTop, Gravity.CENTER_HORIZONTAL, label)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
