/*
 * Builds a header row for the separation guide: an icon on the start side, with a title stacked
 * above a subtitle to its right, on a rounded stroked background. Style function objects set each
 * child's margins, text size and colour. onMeasure measures the icon first and takes its width
 * plus margins away from the space given to the two text views. onLayout centres the icon
 * vertically and places both texts after that same icon width.
 */
package app.separation.guide

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ui.createCustomViewDefault
import app.ui.createImageDefault
import app.ui.getHeightWithMargins
import app.ui.getWidthWithMargins
import app.ui.layoutAligned
import app.ui.resolveColor
import app.ui.setFontWeight
import app.ui.setMargins
import app.ui.setMarginsDefaulted
import app.ui.setStrokedBackground as setRoundedStrokeBackground
import app.ui.toPx
import app.ui.toPxInt

class GuideHeaderView(context: Context) : ViewGroup(context) {
    val iconView: AppCompatImageView = createImageDefault(style = IconStyle)
    val titleView: AppCompatTextView = createCustomViewDefault(style = TitleStyle)
    val subtitleView: AppCompatTextView = createCustomViewDefault(style = SubtitleStyle)

    init {
        layoutParams = MarginLayoutParams(-1, -2)
        setMargins(16.toPxInt(), 16.toPxInt(), 16.toPxInt(), 0)
        setRoundedStrokeBackground(
            radius = 16.toPx(),
            strokeWidth = 12,
            color = resolveColor(2131099683)
        )
    }

    /**
     * The icon's 24dp start and 16dp end margins, added to its width, set how far in both text
     * views start; e.g. a 24dp icon puts the text 64dp in.
     */
    object IconStyle : (ImageView) -> Unit {
        override fun invoke(imageView: ImageView) {
            imageView.setMarginsDefaulted(
                start = 24.toPxInt(),
                end = 16.toPxInt()
            )
        }
    }

    object TitleStyle : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            textView.setMarginsDefaulted(top = 18.toPxInt())
            textView.textSize = 14f
            textView.setTextColor(Color.WHITE)
        }
    }

    object SubtitleStyle : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            textView.setMarginsDefaulted(
                top = 6.toPxInt(),
                end = 16.toPxInt(),
                bottom = 18.toPxInt()
            )
            textView.textSize = 12f
            textView.setTextColor(textView.resolveColor(2131100515))
            textView.setFontWeight(400)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val iconView = iconView
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec)
        // Passed below as the width already used, so the title and subtitle are measured only
        // within the rest of the row.
        val contentPadding = iconView.getWidthWithMargins()

        measureChildWithMargins(titleView, widthMeasureSpec, contentPadding, heightMeasureSpec, 0)
        measureChildWithMargins(subtitleView, widthMeasureSpec, contentPadding, heightMeasureSpec, 0)

        // Height comes only from the two text blocks: the title's 18dp top margin plus the
        // subtitle's 6dp top and 18dp bottom margins. The icon is not counted.
        val contentHeight = titleView.getHeightWithMargins() + subtitleView.getHeightWithMargins()
        // resolveSize keeps this height when the parent leaves height open, caps it under AT_MOST
        // and uses the spec size under EXACTLY.
        setMeasuredDimension(widthMeasureSpec, resolveSize(contentHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val iconView = iconView
        // Top is half the height left after the icon and its margins, which centres the icon
        // vertically.
        iconView.layoutAligned(
            left = (iconView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            top = (bottom - top - iconView.getHeightWithMargins()) / 2,
            gravity = Gravity.START
        )

        val titleView = titleView
        titleView.layoutAligned(
            left = iconView.getWidthWithMargins() + ((titleView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0),
            top = (titleView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
            gravity = Gravity.START
        )

        // Must come after the title's layout, because its top is read from titleView.bottom plus
        // its own top margin.
        val subtitleView = subtitleView
        subtitleView.layoutAligned(
            left = iconView.getWidthWithMargins() + ((subtitleView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0),
            top = titleView.bottom + ((subtitleView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
            gravity = Gravity.START
        )
    }
}
