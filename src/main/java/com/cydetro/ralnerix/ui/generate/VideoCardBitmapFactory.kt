/*
 * Builds a card as a hand-laid-out ViewGroup. A square cover image runs across the top. Below it
 * sit a single-line title and description on the left, and a right-hand row of avatar, divider and
 * gradient label, plus header and caption labels. ViewFactory creates each child and applies a
 * style object that sets its margins, text and look. onMeasure narrows the title and description
 * by the width of the right-hand row. onLayout places every child from the cover's bottom edge or
 * from views placed earlier, so the order of its steps matters.
 */
package com.cydetro.ralnerix.ui.generate

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cydetro.ralnerix.R
import app.ui.DimensionHelper
import app.ui.DimenConverter
import app.ui.RoundOutlineProvider as RoundedOutlineProvider
import app.ui.ViewFactory
import app.ui.fontWeight
import app.ui.setGradientText as gradientText
import app.ui.layoutAt
import app.ui.setMarginsDefaulted as margin
import app.ui.measuredHeightWithMargins
import app.ui.measuredWidthWithMargins
import app.ui.layoutAt as placeView
import app.ui.textStyle

/**
 * Video card view with a cover image, a title, a description and a badge row,
 * measured and laid out by hand.
 */
class VideoCardBitmapFactory(context: Context) : ViewGroup(context) {
    /**
     * -1 and -2 are the values of ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, and each
     * style object below is passed as the child's init.
     */
    val coverImage = ViewFactory.imageView(
        this, -1, -1, init = CenterCropImageStyle
    )

    val headerLabel = ViewFactory.textView(
        this, -2, DimenConverter.dp(26), init = HeaderTextStyle
    )

    val titleLabel = ViewFactory.textView(
        this, -1, -2, init = TitleTextStyle
    )

    val descriptionLabel = ViewFactory.textView(
        this, -1, -2, init = DescriptionTextStyle
    )

    val avatarIcon = ViewFactory.imageView(
        this, DimenConverter.dp(34), DimenConverter.dp(34), init = RoundedImageStyle
    )

    /**
     * A 1dp by 32dp bar that sits between the avatar and the gradient label in the right-hand row.
     */
    val divider = ViewFactory.view(
        this, DimenConverter.dp(1), DimenConverter.dp(32), true, DividerStyle
    )

    val gradientLabel = ViewFactory.textView(
        this, DimenConverter.dp(40), -2, init = GradientTextStyle
    )

    val captionLabel = ViewFactory.textView(
        this, DimenConverter.dp(40), DimenConverter.dp(26), init = CaptionTextStyle
    )

    init {
        // The card asks its parent for a 344dp width and a wrap-content height.
        layoutParams =
            ViewGroup.MarginLayoutParams(DimenConverter.dp(344), ViewGroup.LayoutParams.WRAP_CONTENT)
        background = ColorDrawable(Color.WHITE)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The cover gets the width spec for both axes, so it comes out square
        measureChild(coverImage, widthMeasureSpec, widthMeasureSpec)
        // measureChild ignores margins, so these children are sized against the full specs.
        measureChild(headerLabel, widthMeasureSpec, heightMeasureSpec)
        measureChild(gradientLabel, widthMeasureSpec, heightMeasureSpec)
        measureChild(captionLabel, widthMeasureSpec, heightMeasureSpec)
        measureChild(divider, widthMeasureSpec, heightMeasureSpec)
        measureChild(avatarIcon, widthMeasureSpec, heightMeasureSpec)
        // Totals the right-hand row's width with margins. The gradient label alone gives 40dp plus
        // its 10dp end margin, so 50dp, before the avatar and divider are added.
        var maxOfWidth = 0
        listOf(avatarIcon, divider, gradientLabel).forEach {
            maxOfWidth += it.measuredWidthWithMargins()
        }
        // measureChildWithMargins takes the padding, the title's margins and maxOfWidth off the
        // width spec, so the title ends before the right-hand row.
        measureChildWithMargins(
            titleLabel,
            widthMeasureSpec,
            maxOfWidth,
            heightMeasureSpec,
            0
        )
        measureChildWithMargins(
            descriptionLabel,
            widthMeasureSpec,
            maxOfWidth,
            heightMeasureSpec,
            0
        )

        // Only the cover and the avatar with its margins count toward the height. The title and
        // description are not added, so they share the band below the cover with the avatar row.
        // resolveSize then applies the parent's EXACTLY or AT_MOST limit.
        setMeasuredDimension(
            widthMeasureSpec, resolveSize(
                coverImage.measuredHeightWithMargins() + avatarIcon.measuredHeightWithMargins(),
                heightMeasureSpec
            )
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Most children are positioned from coverImage.bottom, so the cover must be placed first.
        coverImage.layoutAt(0, 0)

        headerLabel.apply {
            val gravity = Gravity.END
            DimensionHelper.layoutAligned(this, coverImage.bottom, this, (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                ?: 0, gravity)
        }
        titleLabel.apply {
            placeView((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                ?: 0, coverImage.bottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0), Gravity.START, this)
        }
        descriptionLabel.apply {
            // Stacks under the title, so titleLabel has to be laid out before this.
            placeView((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                ?: 0, titleLabel.bottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0), Gravity.START, this)
        }
        // The card's own height, passed as the caption's vertical coordinate instead of the
        // cover's bottom.
        val height = b - t
        // Starts the right-hand row. The divider and then the avatar read the left edge of the
        // view placed just before them, so this order must hold.
        gradientLabel.apply {
            placeView((layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                ?: 0, coverImage.bottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0), Gravity.END, this)
        }
        captionLabel.apply {
            DimensionHelper.layoutAligned(this, height, this, (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                ?: 0, Gravity.END)
        }
        divider.apply {
            // x is gradientLabel.left minus the divider's width and margins, which puts the
            // divider just left of the label.
            placeView(gradientLabel.left - measuredWidthWithMargins(), coverImage.bottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0), Gravity.START, this)
        }

        avatarIcon.apply {
            // Same chaining as the divider: the avatar ends where the divider's left edge begins.
            placeView(divider.left - measuredWidthWithMargins(), coverImage.bottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0), Gravity.START, this)
        }
    }

    private object CenterCropImageStyle: (ImageView) -> Unit {
        override fun invoke(imageView: ImageView) {
            // Centre-crop fills the square cover without distortion and crops whatever overflows.
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    private object HeaderTextStyle: (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            val marginEnd = 10
            textView.margin(
                marginEnd = DimenConverter.dp(marginEnd)
            )
            textView.gravity = Gravity.CENTER
            textView.setText(R.string.generate_video_card_header)
            textView.textStyle(12f, 2131099743, 400)
        }
    }

    private object TitleTextStyle: (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            val space = 10
            textView.margin(
                marginStart = DimenConverter.dp(space),
                marginTop = DimenConverter.dp(space)
            )
            textView.textStyle(16f, 2131099693, 700)
            // One line with an end ellipsis, because onMeasure narrows the title by the right-hand
            // row's width, so a long title is cut rather than wrapped.
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END
        }
    }

    private object DescriptionTextStyle: (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            val space = 10
            // The bottom margin is space - 2, which gives 8dp.
            textView.margin(
                marginStart = DimenConverter.dp(space),
                marginBottom = DimenConverter.dp(space - 2)
            )
            textView.textStyle(12f, 2131099693, 400)
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END
        }
    }

    private object RoundedImageStyle: (ImageView) -> Unit {
        override fun invoke(imageView: ImageView) {
            imageView.margin(
                DimenConverter.dp(0),
                DimenConverter.dp(14),
                DimenConverter.dp(8),
                DimenConverter.dp(14)
            )
            imageView.setImageResource(R.drawable.vector_generate_mock_avatar)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // The outline alone only defines 6dp rounded corners. clipToOutline is what clips the
            // image's pixels to them.
            imageView.outlineProvider = RoundedOutlineProvider(
                cornerRadiusPx = DimenConverter.dpFloat(6)
            )
            imageView.clipToOutline = true
        }
    }

    private object GradientTextStyle: (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            val space = 10
            textView.margin(
                marginTop = DimenConverter.dp(space),
                marginEnd = DimenConverter.dp(space)
            )
            // Fills the glyphs with a gradient between the two listed colours.
            textView.gradientText(
                intArrayOf(
                    Color.parseColor("#63C5FF"),
                    Color.parseColor("#87FFF0")
                ),
                null
            )
            // TextView.setTextSize(float) reads the value in sp, so this is 20sp.
            textView.textSize = 20f
            textView.fontWeight(700)
            textView.setText(R.string.generate_video_card_gradient_label)
        }
    }

    private object CaptionTextStyle: (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            // The end margin lines the caption up with the 10dp end margins of the header and
            // gradient label.
            textView.margin(
                marginBottom = DimenConverter.dp(6), marginEnd = DimenConverter.dp(10)
            )
            textView.textStyle(10f, 2131099693, 400)
            textView.gravity = Gravity.CENTER
            textView.setText(R.string.generate_video_card_caption_label)
        }
    }

    private object DividerStyle: (View) -> Unit {
        override fun invoke(view: View) {
            view.margin(
                DimenConverter.dp(0), DimenConverter.dp(15), DimenConverter.dp(8), DimenConverter.dp(15)
            )
            view.background = ColorDrawable(Color.BLACK)
        }
    }

    companion object
}
