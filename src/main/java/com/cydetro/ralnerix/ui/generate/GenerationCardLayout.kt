/*
 * A custom ViewGroup that draws one song card, with a thumbnail on the left and a column of title,
 * marquee subtitle and footer to its right. onMeasure sizes each child but takes the card's height
 * from the thumbnail alone. onLayout then stacks the text views one under another. A tap acts on
 * the SongEntity in item: it refreshes the song or opens GenerationResultActivity.
 */
package com.cydetro.ralnerix.ui.generate

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.SongEntity
import com.cydetro.ralnerix.ui.main.MainActivity
import app.ui.createCustomViewDefault
import app.ui.createImageWithScale
import app.ui.roundedBackground as createStrokedRoundRect
import app.ui.getHeightWithMargins
import app.ui.getWidthWithMargins
import app.ui.layoutAt as layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setMarginsDefaulted
import app.ui.toPx
import app.ui.toPxInt
import kotlinx.coroutines.launch
import app.util.setCornerRadius

internal class GenerationCardLayout(context: Context) : ViewGroup(context) {

    /**
     * A left-to-right gradient with rounded corners, with its colors read from the
     * R.array.gradient resource.
     */
    private val backgroundDrawable = GradientDrawable().apply {
        val radius = toPx(12)
        cornerRadius = radius
        colors = resources.getIntArray(R.array.gradient)
        orientation = GradientDrawable.Orientation.LEFT_RIGHT
    }

    private val strokeDrawable = createStrokedRoundRect(
        radius = toPx(12),
        strokeWidthPx = toPxInt(0.5),
        strokeColor = resolveColor(R.color.ui_text),
        innerColor = resolveColor(R.color.cosmic_latte)
    )

    /**
     * The thumbnail is measured and laid out first, because its size with margins sets both the
     * card's height and the x offset of the text column.
     */
    private val thumbnailView = createImageWithScale(toPxInt(68), toPxInt(68)) {
        setMargins(toPxInt(4), toPxInt(4), toPxInt(12), toPxInt(4))
        scaleType = ImageView.ScaleType.CENTER
        setCornerRadius(toPx(10))
    }

    private val titleView = createCustomViewDefault(
        configure = {
            setMarginsDefaulted(topMargin = toPxInt(8))
            textSize = 10f
            setFontWeight(400)
            setTextColor(Color.WHITE)
            setText(R.string.original)
        },
    )

    /**
     * The MATCH_PARENT width is resolved in onMeasure against the space left beside the thumbnail.
     * isSelected has to stay true, because a TextView marquee only scrolls while it is selected.
     */
    private val subtitleView = createCustomViewDefault(
        width = LayoutParams.MATCH_PARENT,
        height = LayoutParams.WRAP_CONTENT,
        configure = {
            setMarginsDefaulted(topMargin = toPxInt(4), rightMargin = toPxInt(16))
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.MARQUEE
            isSelected = true
            textSize = 16f
            setFontWeight(600)
            setTextColor(Color.WHITE)
        },
    )

    private val footerView = createCustomViewDefault(
        configure = {
            setMarginsDefaulted(topMargin = toPxInt(4), bottomMargin = toPxInt(4))
            textSize = 10f
            setFontWeight(400)
            setTextColor(resolveColor(R.color.progress_error))
        },
    )

    /**
     * The song the card acts on when tapped; while it is null, taps do nothing.
     */
    var item: SongEntity? = null

    init {
        layoutParams = MarginLayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        setDebouncedClickListener {
            val song = item ?: return@setDebouncedClickListener
            when {
                // needsRefresh is checked before isCompleted, so a song that matches both is only
                // refreshed, and a song that matches neither ignores the tap.
                song.needsRefresh() -> {
                    // The refresh needs a LifecycleOwner context; without one, the tap is dropped.
                    val lifecycleOwner = context as? LifecycleOwner
                    if (lifecycleOwner != null) {
                        lifecycleOwner.lifecycleScope.launch {
                            song.refresh()
                        }
                    }
                }

                song.isCompleted() -> {
                    val intent =
                        GenerationResultActivity.newIntent(context, song.generationId)
                    // Opening the result needs the card to sit in a MainActivity whose
                    // exportLauncher is not null; otherwise nothing is launched.
                    val parentActivity = context as? MainActivity
                    parentActivity?.exportLauncher?.launch(
                        intent
                    )
                }


            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(
            thumbnailView,
            widthMeasureSpec,
            heightMeasureSpec
        )
        measureChild(
            titleView,
            widthMeasureSpec,
            heightMeasureSpec
        )
        // The subtitle is measured after the thumbnail, whose width with margins is passed as used
        // width. For example, with a 1000 px spec and 84 px taken by the thumbnail, the subtitle
        // gets 1000 - 84 minus its own margins.
        measureChildWithMargins(
            subtitleView,
            widthMeasureSpec,
            thumbnailView.getWidthWithMargins(),
            heightMeasureSpec,
            0
        )
        measureChild(
            footerView,
            widthMeasureSpec,
            heightMeasureSpec
        )
        // The height comes from the thumbnail alone, so the text views never change it.
        val resolvedHeight = thumbnailView.getHeightWithMargins()
        // resolveSize returns the spec size for EXACTLY, the smaller of the two for AT_MOST, and
        // the thumbnail height for UNSPECIFIED.
        val measuredHeight = resolveSize(resolvedHeight, heightMeasureSpec)
        setMeasuredDimension(
            widthMeasureSpec,
            measuredHeight
        )
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        thumbnailView.layoutAligned(
            x = thumbnailView.marginLeft,
            y = thumbnailView.marginTop,
            gravity = Gravity.START
        )

        // All three text views share this x: the thumbnail's full width plus the subtitle's left
        // margin.
        val sectionX = thumbnailView.getWidthWithMargins() + subtitleView.marginLeft

        titleView.layoutAligned(
            x = sectionX,
            y = titleView.marginTop,
            gravity = Gravity.START
        )
        // This reads titleView.bottom, so the title must be laid out first; in the same way, the
        // footer follows the subtitle.
        subtitleView.layoutAligned(
            x = sectionX,
            y = titleView.bottom + subtitleView.marginTop,
            gravity = Gravity.START
        )
        footerView.layoutAligned(
            x = sectionX,
            y = subtitleView.bottom + footerView.marginTop,
            gravity = Gravity.START
        )
    }

}
