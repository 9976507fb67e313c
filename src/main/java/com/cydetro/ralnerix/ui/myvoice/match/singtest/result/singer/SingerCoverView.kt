/*
 * Shows a square cover image with a one-line caption under it, in a box as wide as the cover. Both
 * children are built in init with a 106dp size argument. onMeasure adds up their heights, and
 * onLayout pins the cover to the top-left and positions the caption from the cover's bottom edge.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest.result.singer

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginTop
import com.google.android.material.imageview.ShapeableImageView
import shapes.cornerRadius
import androidx.core.view.children
import app.ui.dp
import app.ui.dpf
import app.ui.setFontWeight as fontWeighted
import app.ui.heightWithMargins as h
import app.ui.layoutAt as moveTo
import app.ui.layoutAt as placeAt
import app.ui.shapeableImageView
import app.ui.textView
import app.ui.setMarginsDefaulted as updateMargins
import app.ui.widthWithMargins as w

class SingerCoverView(context: Context) : ViewGroup(context) {

    /**
     * No image is set here; callers supply it, and CENTER_CROP fills the square from the image's
     * center.
     */
    val cover: ShapeableImageView

    val title: AppCompatTextView

    init {
        val size = dp(106)
        cover = shapeableImageView(size, size) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            cornerRadius = dpf(16)
        }
        title = textView(size) {
            updateMargins(top = dp(4))
            setTextColor(Color.WHITE)
            textSize = 12f
            fontWeighted(400)
            gravity = Gravity.START
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // This runs first because the next line reads cover.bottom. With a 106dp cover and a 4dp
        // caption margin, the caption's top lands at 110dp.
        cover.moveTo(0, 0)
        title.placeAt(0, cover.bottom + title.marginTop, Gravity.CENTER_HORIZONTAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // The height is the cover's h plus the caption's h, and the width is the cover's w alone.
        // resolveSize then fits each value to its spec.
        val measuredHeight = children.sumOf { it.h }
        val measuredWidth = cover.w
        setMeasuredDimension(
            View.resolveSize(measuredWidth, widthMeasureSpec),
            View.resolveSize(measuredHeight, heightMeasureSpec)
        )
    }
}
