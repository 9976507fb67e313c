/*
 * Lays out an entry card with a title and a subtitle stacked at the start edge, an icon at the end
 * edge centered vertically, and a gradient background. bindData fills all three views and rebuilds
 * the background from the EntryData. onMeasure and onLayout then place the children, and the
 * subtitle's width is limited by the icon.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.ui.dp
import app.ui.dpf
import app.ui.fontWeight
import app.ui.imageView
import app.ui.setMarginsDefaulted as initMargin
import app.ui.layoutAt as layout
import app.ui.measuredWidthWithMargins
import app.ui.rounded
import app.ui.textView
import model.EntryData

class SingTestEntryLayout(context: Context): ViewGroup(context) {

    val titleView: AppCompatTextView
    val subtitleView: AppCompatTextView
    val iconView: AppCompatImageView

    init {
        titleView = textView {
            initMargin(8.dp, 10.dp)
            textSize = 12f
            fontWeight(600)
            setTextColor(Color.WHITE)
        }

        subtitleView = textView {
            initMargin(8.dp, 8.dp, bottom = 10.dp)
            textSize = 10f
            fontWeight(400)
            setTextColor(Color.WHITE)
        }

        iconView = imageView { }
    }

    fun bindData(data: EntryData) {
        titleView.text = data.title
        subtitleView.text = data.subtitle
        iconView.setImageResource(data.icon)

        // One 12dp radius is used both for the gradient's corners and for the rounded call below.
        val radius = 12.dpf

        val gradientDrawable = GradientDrawable().apply {
            cornerRadius = radius
            orientation = GradientDrawable.Orientation.BL_TR
            // data.gradient must name an integer array resource; its colors run from bottom-left
            // to top-right.
            colors = resources.getIntArray(data.gradient)
        }

        val drawable = gradientDrawable.rounded(context, radius)

        background = drawable
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleView.layout(titleView.marginLeft, titleView.marginTop, Gravity.START)

        subtitleView.layout(subtitleView.marginLeft, titleView.bottom + subtitleView.marginTop, Gravity.START)

        // Centers the icon vertically in this view's height: an 80px card and a 40px icon give a
        // top of (80 - 40) / 2 = 20.
        iconView.layout(0, (b - t - iconView.measuredHeight) / 2
            , Gravity.END)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec)

        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)

        // The icon's width with margins is passed as used width, so the subtitle is measured only
        // in the space left beside the icon; icon and title use measureChild, which ignores their
        // margins.
        measureChildWithMargins(subtitleView, widthMeasureSpec, iconView.measuredWidthWithMargins, heightMeasureSpec, 0)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
