/*
 * Builds a fixed-width card with a square cover image on top. Below the cover, a single-line
 * headline and subtitle sit on the left, and an icon, a thin black bar and a gradient title sit on
 * the right. onMeasure measures the right-hand group first and reserves its total width, so the
 * left-hand text ellipsizes before reaching it. onLayout then positions every child relative to
 * the cover's bottom edge and chains the icon and bar leftward off the title. Every child except
 * the cover starts GONE.
 */
package app.generating

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import app.ui.RoundOutlineProvider
import app.ui.applyGradientWhenLaidOut
import app.ui.heightWithMargins
import app.ui.imageView
import app.ui.layoutStart
import app.ui.layoutAt as layoutWithGravity
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setTextStyle
import app.ui.textView
import app.ui.toPx
import app.ui.toPxInt
import app.ui.view
import app.ui.widthWithMargins
import com.cydetro.ralnerix.R

class GeneratingLayout(context: Context) : ViewGroup(context) {
    /**
     * Every other child's vertical position is derived from this view's bottom edge.
     */
    val coverImage = imageView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    /**
     * Overlays the cover: onLayout sets its top to the cover's bottom minus its height with
     * margins, so it sits just inside the cover's lower edge.
     */
    val captionView = textView(ViewGroup.LayoutParams.WRAP_CONTENT, 26.toPxInt()) {
        setMargins(end = 10.toPxInt())
        gravity = Gravity.CENTER
        setText(R.string.generating_caption)
        setTextStyle(12f, R.color.color_gray_800, 400)
        visibility = View.GONE
    }
    val headlineView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMargins(start = 10.toPxInt(), top = 10.toPxInt())
        setTextStyle(16f, R.color.color_white, 700)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        visibility = View.GONE
    }
    val subtitleView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMargins(start = 10.toPxInt(), bottom = 8.toPxInt())
        setTextStyle(12f, R.color.color_white, 400)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        visibility = View.GONE
    }
    /**
     * Its 34 height plus the 14 top and bottom margins make the 62-unit band that onMeasure adds
     * below the cover.
     */
    val iconImage = imageView(34.toPxInt(), 34.toPxInt()) {
        setMargins(0.toPxInt(), 14.toPxInt(), 8.toPxInt(), 14.toPxInt())
        setImageResource(R.drawable.ic_cover_image)
        scaleType = ImageView.ScaleType.CENTER_CROP
        val radius = 6.toPx()
        outlineProvider = RoundOutlineProvider(radius)
        clipToOutline = true
        visibility = View.GONE
    }
    /**
     * A 1-wide black bar whose 15 + 32 + 15 height also totals 62, so it lines up with the icon in
     * the same band.
     */
    val backdropView = view(1.toPxInt(), 32.toPxInt(), {
        setMargins(0.toPxInt(), 15.toPxInt(), 8.toPxInt(), 15.toPxInt())
        background = ColorDrawable(Color.BLACK)
        visibility = View.GONE
    }, true)
    /**
     * Shares the 40 width of hintView, forming the right-hand column that the bar and icon are
     * chained to.
     */
    val titleView = textView(40.toPxInt(), ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMargins(top = 10.toPxInt(), end = 10.toPxInt())
        applyGradientWhenLaidOut(
            intArrayOf(Color.parseColor("#63C5FF"), Color.parseColor("#87FFF0")),
            null
        )
        textSize = 20f
        setFontWeight(700)
        setText(R.string.generating_another_video)
        visibility = View.GONE
    }
    val hintView = textView(40.toPxInt(), 26.toPxInt()) {
        setMargins(end = 10.toPxInt(), bottom = 6.toPxInt())
        setTextStyle(10f, R.color.color_white, 400)
        gravity = Gravity.CENTER
        setText(R.string.create_another_video_hint)
        visibility = View.GONE
    }

    init {
        // Requests a fixed 344 width and a wrap-content height from the parent.
        layoutParams = ViewGroup.MarginLayoutParams(344.toPxInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        background = ColorDrawable(Color.WHITE)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Laid out first because the caption, headline, title, bar and icon all read
        // coverImage.bottom.
        coverImage.layoutStart(0, 0)
        // Caption and hint are aligned by their bottom edge.
        captionView.layoutWithGravity(
            captionView.marginRight,
            coverImage.bottom - captionView.heightWithMargins,
            Gravity.END
        )
        headlineView.layoutWithGravity(
            headlineView.marginLeft,
            coverImage.bottom + headlineView.marginTop,
            Gravity.START
        )
        // Placed directly under the headline, so it has to come after the headline's layout.
        subtitleView.layoutWithGravity(
            subtitleView.marginLeft,
            headlineView.bottom + subtitleView.marginTop,
            Gravity.START
        )
        titleView.layoutWithGravity(
            titleView.marginRight,
            coverImage.bottom + titleView.marginTop,
            Gravity.END
        )
        // Positioned from this layout's own height, so it hugs the bottom edge instead of
        // following the title.
        hintView.layoutWithGravity(
            hintView.marginRight,
            (b - t) - hintView.heightWithMargins,
            Gravity.END
        )
        // Order matters here: the bar reads titleView.left and the icon reads backdropView.left,
        // so each must be placed after the view it is chained to.
        backdropView.layoutWithGravity(
            titleView.left - backdropView.widthWithMargins,
            coverImage.bottom + backdropView.marginTop,
            Gravity.START
        )
        iconImage.layoutWithGravity(
            backdropView.left - iconImage.widthWithMargins,
            coverImage.bottom + iconImage.marginTop,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is used for the height too, which keeps the cover square.
        measureChild(coverImage, widthMeasureSpec, widthMeasureSpec)
        measureChild(captionView, widthMeasureSpec, heightMeasureSpec)
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        measureChild(hintView, widthMeasureSpec, heightMeasureSpec)
        measureChild(backdropView, widthMeasureSpec, heightMeasureSpec)
        measureChild(iconImage, widthMeasureSpec, heightMeasureSpec)

        // Width reserved for the right-hand group, so those three views must be measured above
        // first. Icon 34 + 0 + 8, bar 1 + 0 + 8 and title 40 + 10 sum to 101 before toPx scaling.
        val right = arrayOf(iconImage, backdropView, titleView).asIterable().sumOf {
            it.widthWithMargins
        }

        // Passing that sum as widthUsed shrinks the match-parent headline and subtitle, so their
        // single lines ellipsize before reaching the icon.
        measureChildWithMargins(headlineView, widthMeasureSpec, right, heightMeasureSpec, 0)
        measureChildWithMargins(subtitleView, widthMeasureSpec, right, heightMeasureSpec, 0)
        // Cover height plus the icon's 62-unit band, clamped by the height spec. Because the cover
        // is square, a 344-wide cover gives 344 + 62.
        val height = View.resolveSize(
            coverImage.heightWithMargins + iconImage.heightWithMargins,
            heightMeasureSpec
        )
        setMeasuredDimension(widthMeasureSpec, height)
    }

    companion object
}
