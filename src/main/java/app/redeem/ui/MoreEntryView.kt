/*
 * Builds a full-width promotional row, and tapping anywhere on it opens the pay guide with the
 * "More" source. The four children are created from the companion style functions as the
 * properties initialise, and then onMeasure and onLayout size and place them by hand. The row
 * takes its height from the leading icon alone. The headline is centred on the icon, the arrow
 * hangs from the row's bottom edge and the small trailing label sits under the arrow, so changing
 * the icon or arrow sizes moves the other children.
 */
package app.redeem.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cydetro.ralnerix.R
import app.ui.ViewBuilders
import app.ui.setStrokedBackground as applyStrokedBackground
import app.ui.getCenterY
import app.ui.getHeightWithMargins
import app.ui.getMeasuredHalfHeight
import app.ui.layoutAt as layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setHorizontalGradientBackground
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setTextStyle
import app.ui.toPx
import app.ui.toPxInt
import app.util.openPayGuide

class MoreEntryView(context: Context) : ViewGroup(context) {
    val iconView: AppCompatImageView = ViewBuilders.createImageDefault(this, style = LeadingIconStyle)
    val labelView: AppCompatTextView = ViewBuilders.createCustomViewDefault(this, style = HeadlineStyle)
    val arrowView: AppCompatImageView = ViewBuilders.createImageDefault(this, style = IconStyle)
    /**
     * Unlike its siblings, the trailing label gets a fixed 70 by 20 dp size instead of the
     * builder's defaults.
     */
    val trailingView: AppCompatTextView = ViewBuilders.createCustomViewDefault(this, 70.toPxInt(), 20.toPxInt(), MoreLabelStyle)

    init {
        // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height; the margins set next need
        // MarginLayoutParams.
        layoutParams = MarginLayoutParams(-1, -2)
        setMargins(0, 64.toPxInt(), 0, 24.toPxInt())
        // Child clipping is turned off; onLayout puts the trailing label below the arrow, which is
        // already at the row's bottom edge.
        clipChildren = false
        setHorizontalGradientBackground(12.toPx(), resolveColor(R.color.background_home_more_start), resolveColor(R.color.background_home_more_end))
        setDebouncedClickListener { openPayGuide(context, "More", null) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The children are measured first so that the icon's measured height is ready for the next
        // line; the headline, arrow and trailing label never change the row's height.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val height = iconView.getHeightWithMargins()
        // resolveSize clamps the icon's height with margins to the parent's spec: if
        // getHeightWithMargins gives 32, an AT_MOST 200 spec yields 32 and an EXACTLY 100 spec
        // yields 100.
        setMeasuredDimension(widthMeasureSpec, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val marginLayoutParams = iconView.layoutParams as? MarginLayoutParams
        // 8388611 is Gravity.START; the icon is offset by its own left and top margins, or 0 when
        // the params aren't MarginLayoutParams.
        iconView.layoutAligned(left = marginLayoutParams?.leftMargin ?: 0, top = marginLayoutParams?.topMargin ?: 0, gravity = 8388611)
        val params2 = labelView.layoutParams as? MarginLayoutParams
        val leftMargin = params2?.leftMargin ?: 0
        val centerY = iconView.getCenterY()
        val measuredHalfHeight = labelView.getMeasuredHalfHeight()
        // Vertically centres the headline on the icon: an icon centre of 40 px and a 24 px tall
        // headline give top = 40 - 12 = 28.
        labelView.layoutAligned(left = leftMargin, top = centerY - measuredHalfHeight, gravity = 8388611)
        val params3 = arrowView.layoutParams as? MarginLayoutParams
        // 8388613 is Gravity.END; top is the row height minus the arrow's height with margins,
        // e.g. a 60 px row and 34 px give 26, so the arrow and its margins fill the bottom of the
        // row.
        arrowView.layoutAligned(params3?.rightMargin ?: 0, b - t - arrowView.getHeightWithMargins(), 8388613)
        val params4 = trailingView.layoutParams as? MarginLayoutParams
        val rightMargin = params4?.rightMargin ?: 0
        // getBottom is in this row's coordinates, so the trailing label starts right under the
        // arrow and is end-aligned by its 32 dp right margin.
        val bottom = arrowView.getBottom()
        trailingView.layoutAligned(
            top = bottom,
            left = rightMargin,
            gravity = 8388613
        )
    }

    companion object {
        /**
         * IconStyle styles arrowView, not the leading icon: a right-arrow drawable with a 16 dp
         * end margin and a 10 dp bottom margin.
         */
        private object IconStyle : (ImageView) -> Unit {
            override fun invoke(imageView: ImageView) {
                imageView.setMargins(0, 0.toPxInt(), 16.toPxInt(), 10.toPxInt())
                imageView.setImageResource(R.drawable.arrow_right_24dp)
            }
        }
        /**
         * Styles iconView; its 34 dp left margin is where onLayout places it from the start edge.
         */
        private object LeadingIconStyle : (ImageView) -> Unit {
            override fun invoke(imageView: ImageView) {
                imageView.setMargins(left = 34.toPxInt())
                imageView.setImageResource(R.drawable.color_palette_32dp)
            }
        }

        private object HeadlineStyle : (TextView) -> Unit {
            override fun invoke(textView: TextView) {
                textView.setMargins(left = 16.toPxInt())
                textView.setText(R.string.home_feature_more)
                textView.setTextStyle(textSizeSp = 16f, colorResId = R.color.text_primary, fontWeight = 700)
            }
        }

        /**
         * Styles the small pill: 10 sp centred text (17 is Gravity.CENTER) on a white stroked
         * background.
         */
        private object MoreLabelStyle : (TextView) -> Unit {
            override fun invoke(textView: TextView) {
                textView.setMargins(right = 32.toPxInt())
                textView.setText(R.string.more_vision_label)
                textView.setTextStyle(textSizeSp = 10f, colorResId = R.color.text_primary, fontWeight = 400)
                textView.applyStrokedBackground(10.toPx(), textView.resolveColor(R.color.white))
                textView.gravity = 17
            }
        }
    }
}
