/*
 * Draws one rounded source card, with an icon on the left and a title and smaller description
 * stacked beside it. The owner sets the icon image and both texts through the public fields. The
 * icon is measured first because its width with margins is the space the texts must leave free.
 * The card's height comes from the two texts alone.
 */
package com.cydetro.ralnerix.ui.separation.select

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.ui.DimenConverter
import app.ui.DrawableHelper
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils
import com.cydetro.ralnerix.R
import app.ui.DimensionHelper

class SourcItemView(context: Context) : ViewGroup(context) {

    val iconView = ViewFactory.imageView(this, init = IconStyle)
    val titleText = ViewFactory.textView(this, init = LabelTextStyle)
    val descriptionText = ViewFactory.textView(this, init = SubtitleTextStyle)

    init {
        // Full width and wrap-content height. MarginLayoutParams lets the parent read this card's
        // margins and measure it with measureChildWithMargins.
        layoutParams = MarginLayoutParams(-1, -2)
        // Bottom padding is zero; the description's 18dp bottom margin is counted in the measured
        // height and supplies the space below.
        ViewStyler.setPadding(this, DimenConverter.dp(16), DimenConverter.dp(16), DimenConverter.dp(16), 0)
        DrawableHelper.setBackground(
            this,
            cornerRadius = DimenConverter.dpF(16),
            solidColor = ViewUtils.getColor(this, R.color.bg_0dffffff),
            strokeColor = 0
        )
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec)
        // Texts get the width left over beside the icon.
        val offset = ViewUtils.measuredWidthWithMargins(iconView)
        measureChildWithMargins(titleText, widthMeasureSpec, offset, heightMeasureSpec, 0)
        measureChildWithMargins(descriptionText, widthMeasureSpec, offset, heightMeasureSpec, 0)
        // The icon's height is left out, so a tall icon does not enlarge the card. resolveSize
        // keeps an exact height spec and caps the height at an at-most spec.
        val height = ViewUtils.measuredHeightWithMargins(titleText) + ViewUtils.measuredHeightWithMargins(descriptionText)
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(height, heightMeasureSpec))

    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        // Icon is centered vertically; title and description stack to its right.
        ViewUtils.layoutWithGravity(
            iconView.marginLeft,
            (b - t - ViewUtils.measuredHeightWithMargins(iconView)) / 2,
            Gravity.START,
            iconView
        )
        // The icon above is centred vertically: a card 100px tall and an icon 40px tall with
        // margins puts the icon at y 30. The title starts past the icon's full width with margins
        // and sits at its own top margin.
        ViewUtils.layoutWithGravity(
            ViewUtils.measuredWidthWithMargins(iconView) + titleText.marginLeft,
            titleText.marginTop,
            Gravity.START,
            titleText
        )
        // The description is placed from the title's laid-out bottom, so the title must be laid
        // out first.
        ViewUtils.layoutWithGravity(
            ViewUtils.measuredWidthWithMargins(iconView) + descriptionText.marginLeft,
            titleText.bottom + descriptionText.marginTop,
            Gravity.START,
            descriptionText
        )
    }

    /**
     * The end margin is the gap between the icon and the texts, and it is part of the offset the
     * texts are measured and placed after.
     */
    private object IconStyle : Function1<ImageView, Unit> {
        override fun invoke(view: ImageView) {
            view.apply {
                ViewStyler.setMargins(
                    this,
                    start = DimensionHelper.imageViewDp(this, "\$this\$imageView", 24),
                    end = DimenConverter.dp(16)
                )
            }
        }
    }

    private object LabelTextStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.apply {
                ViewStyler.setMargins(this, top = DimensionHelper.textViewDp(this, "\$this\$textView", 18))
                textSize = 14f
                setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * The end margin keeps the description away from the card's right side when it is measured,
     * and the bottom margin is counted in the card's height.
     */
    private object SubtitleTextStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.apply {
                ViewStyler.setMargins(
                    this,
                    top = DimensionHelper.textViewDp(this, "\$this\$textView", 6),
                    end = DimenConverter.dp(16),
                    bottom = DimenConverter.dp(18)
                )
                textSize = 12f
                setTextColor(ViewUtils.getColor(this, R.color.bg_66ffffff))
                ViewStyler.setFontWeight(this, 400)
            }
        }
    }
}
