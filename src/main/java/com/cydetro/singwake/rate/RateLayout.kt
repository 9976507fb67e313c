/*
 * Builds the content of a rating dialog as one vertical column: header image, title, star image,
 * description, a gradient "rate" button and a "later" button. Both buttons get click handlers that
 * are given this layout. onMeasure measures each child with its margins and sums their heights.
 * onLayout walks the children in the same order, keeping a running top offset, so the order in
 * which the children are created is their order on screen. The rounded gradient background is
 * inset from the top, so it starts below the upper part of the header image.
 */
package com.cydetro.singwake.rate

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.children
import app.ui.base.BaseDialog
import com.cydetro.singwake.R
import app.ui.RoundedClipDrawable as CornerDrawable
import app.ui.DrawableHelper
import android.graphics.drawable.InsetDrawable
import app.ui.ViewClickBinder
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils
import app.ui.dp
import app.ui.dpF
import app.ui.withAlpha

class RateLayout(context: Context): BaseDialog(context) {
    companion object{
        const val INITIAL_INDEX = 0
    }

    init {

       ViewFactory.imageView(this) {
            setImageResource(R.drawable.bg_rate_icon)
        }

        // Title
        ViewFactory.textView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT){
            // The negative top margin pulls the title 8dp up into the image above it, because
            // onLayout adds this margin to the running offset.
            ViewStyler.margins(this, start = 30.dp, top = (-8).dp, end = 30.dp)
            gravity = Gravity.CENTER
            ViewStyler.textStyle(this, 18f, R.color.bg, 700)
            setText(R.string.how_is_wakeandsing)
        }

        // stars
        ViewFactory.imageView(this) {
            ViewStyler.margins(this, top = 16.dp)
            setImageResource(R.drawable.bg_rate_star)
        }

        // Description
        ViewFactory.textView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT){
            ViewStyler.margins(this, start = 30.dp, top = 12.dp, end = 30.dp)
            ViewStyler.textStyle(this, 14f, R.color.bg, 400)
            setText(R.string.love_with)
        }
        ViewFactory.textView(this, ViewGroup.LayoutParams.MATCH_PARENT, 44.dp){
            ViewStyler.margins(this, start = 30.dp, top = 48.dp, end = 30.dp)
            ViewStyler.textStyle(this, 16f, R.color.bg, 600)
            gravity = Gravity.CENTER
            setText(R.string.rate_5_stars)

            DrawableHelper.gradientBackground(this, 22.dpF,
                intArrayOf(ViewUtils.getColor(this, R.color.color_main),
                    ViewUtils.getColor(this, R.color.color_secondary))
            )
            // The handler receives both the dialog and the context; what it does with them lives
            // in RatePrimaryClickHandler.
            ViewClickBinder.onClick(this, RatePrimaryClickHandler(this@RateLayout, context))
        }
        ViewFactory.textView(this, ViewGroup.LayoutParams.MATCH_PARENT, 44.dp){
            ViewStyler.margins(this, top = 18.dp, bottom = 28.dp)
            textSize = 16f
            setTextColor(withAlpha(Color.WHITE, 0.6f))
            ViewStyler.fontWeight(this, 600)
            gravity = Gravity.CENTER
            setText(R.string.rate_later)
            ViewClickBinder.onClick(this, RateLaterClickHandler(this@RateLayout))
        }

        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val back = ViewUtils.getDrawable(this, R.drawable.gradient_bg_title)
        // The 84dp top inset leaves the band above it without this background, so the top of the
        // header image is drawn over nothing.
        background = InsetDrawable(CornerDrawable(12.dpF, back), 0, 84.dp, 0, 0)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Running y position: after each child it grows by that child's height plus margins, so
        // the next child starts directly below.
        var topOffset = 0
        for(child in children){
            // The y value is the child's own top margin plus everything laid out above it. For a
            // -8dp margin that puts the title 8dp higher than the end of the image.
            ViewUtils.layoutChild((child.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0, ((child.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + topOffset, Gravity.CENTER_HORIZONTAL, child)
            topOffset += ViewUtils.heightWithMargins(child)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for(child in children){
            // Every child is measured against the dialog's full specs minus its own margins, with
            // no space already used counted (both 0s), so each one can take the full width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // The requested height is the same sum of heights with margins that onLayout walks, e.g.
        // 100 + 22 + 40 + 60 + 92 + 90 = 404 px; resolveSize then fits that to the parent's spec.
        setMeasuredDimension(widthMeasureSpec, resolveSize(children.sumOf { child -> ViewUtils.heightWithMargins(child) }, heightMeasureSpec))
    }
}
