/*
 * Lays out a fixed-size celebrity image on the left, a thin vertical divider after it, and two
 * lines of text to the right of the divider. The title sits just above the vertical centre line
 * and the subtitle starts on it. onMeasure must run before onLayout, because onLayout places every
 * child using the sizes that measuring left behind.
 */
package com.cydetro.ralnerix.ui.myvoice.match.celebritytest.result

import androidx.core.view.children
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.ui.DimenConverter
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils
import com.cydetro.ralnerix.R

class CelebrityTestResultLabelLayout @JvmOverloads constructor(
    context: Context
) : ViewGroup(context) {
    /**
     * The 40dp height of this image becomes the whole measured height of the layout, so the
     * divider and both texts have to fit inside it.
     */
    private val celebrityImage: AppCompatImageView = ViewFactory.imageView(this,
        DimenConverter.dp(40), DimenConverter.dp(40)
    ) {
        setBackgroundResource(R.drawable.bg_celebrity_test_result_image)
    }
    private val divider = ViewFactory.view(this,
        DimenConverter.dp(0.5), DimenConverter.dp(40), true
    ) {
        ViewStyler.setMargin(this, DimenConverter.dp(12))
        setBackgroundColor(ViewUtils.getColor(this, R.color.ATextMainColor))
    }

    private val titleText = ViewFactory.textView(this) {
        ViewStyler.setMargin(this, DimenConverter.dp(12), DimenConverter.dp(4))
        setTextColor(ViewUtils.getColor(this, R.color.ATextMainColor))
        ViewStyler.setTextStyle(this, 400)
        setText(R.string.celebrity_test_result_title)
    }
    private val subtitleText = ViewFactory.textView(this) {
        ViewStyler.setMargin(this, DimenConverter.dp(12), bottom = DimenConverter.dp(4))
        setTextColor(ViewUtils.getColor(this, R.color.ATextMainColor))
        ViewStyler.setTextStyle(this, 600)
        setText(context.getString(R.string.celebrity_test_result_subtitle, ViewUtils.textArg(this, R.string.celebrity_test_result_name_placeholder)))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        ViewUtils.setLayoutOffset(celebrityImage, 0, 0)

        // The divider starts right after the image and is pushed further right by its own left
        // margin, when its layout params carry margins.
        val leftRightConstraint = ViewUtils.widthOf(celebrityImage) +
            ((divider.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
        ViewUtils.layoutAt(leftRightConstraint, 0, Gravity.CENTER_VERTICAL, divider)

        val height = (b - t)
        // Example: a layout 120px tall gives midY 60. A title 50px tall is then placed at top 10,
        // so its bottom touches 60, and the subtitle starts at 60.
        val midY = height / 2

        // 标题底边贴齐垂直中线，副标题从中线开始
        val titleX = divider.right +
            ((titleText.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
        ViewUtils.layoutAt(titleX, midY - ViewUtils.heightOf(titleText), Gravity.START, titleText)

        // Both text lines use the same x formula, so they line up on the left only when their left
        // margins match.
        val subtitleX = divider.right +
            ((subtitleText.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
        ViewUtils.layoutAt(subtitleX, midY, Gravity.START, subtitleText)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each child is measured against the parent's full specs with zero space used,
        // independently of its siblings.
        for (child in children) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        val leftHeight = ViewUtils.heightOf(celebrityImage)
        val leftWidth = ViewUtils.widthOf(celebrityImage) + ViewUtils.widthOf(divider)
        // Example: width is image plus divider plus the wider of the two texts, so 120 + 2 +
        // max(300, 250) = 422px. resolveSize then caps this at an AT_MOST limit or replaces it
        // with an EXACTLY size.
        val rightWidth = maxOf(ViewUtils.widthOf(subtitleText), ViewUtils.widthOf(titleText))
        val totalHeight = leftHeight
        val totalWidth = leftWidth + rightWidth

        setMeasuredDimension(
            resolveSize(totalWidth, widthMeasureSpec),
            resolveSize(totalHeight, heightMeasureSpec)
        )
    }
}
