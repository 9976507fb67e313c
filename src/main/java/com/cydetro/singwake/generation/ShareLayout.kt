/*
 * Shows a bottom sheet with five share options in a single row and a dismiss button centred
 * beneath them. onMeasure measures each child, then sizes the sheet to one option's height plus
 * the button's height, with margins included. onLayout spreads the options across the padded width
 * with equal gaps and places the button above its bottom margin.
 */
package com.cydetro.singwake.generation

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginBottom
import androidx.core.view.marginTop
import builders.OptionInitializer
import com.cydetro.ralnerix.ui.BaseSheetLayout
import com.cydetro.singwake.R
import insets.InsetsHelper
import app.ui.dp
import app.ui.layoutAt as layoutByRuler
import app.ui.measuredHeightWithMargins
import app.ui.measuredWidthWithMargins
import app.ui.setDebouncedClickListener as onClick
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import app.ui.base.imageTextView

class ShareLayout(context: Context) : BaseSheetLayout(context) {

    /**
     * Array order is the left-to-right order in the row. Only the first entry's height is used for
     * the row height in onMeasure.
     */
    private val optionViews: Array<AppCompatTextView> = arrayOf(
        createOptionView(R.string.ai_generation_share_image, R.drawable.ic_share_image),
        createOptionView(R.string.ai_generation_share_music, R.drawable.ic_share_music),
        createOptionView(R.string.ai_generation_share_video, R.drawable.ic_share_video),
        createOptionView(R.string.ai_generation_share_cover, R.drawable.ic_share_cover),
        createOptionView(R.string.ai_generation_add_to_song, R.drawable.ic_share_songs)
    )
    /**
     * The 22dp top margin counts towards the sheet height through measuredHeightWithMargins. The
     * 30dp bottom margin sets how far the button sits above the bottom edge.
     */
    private val dismissBtn = imageTextView(R.drawable.ic_dismiss, this, null).apply {
        setMargins(marginTop = 22.dp, marginBottom = 30.dp)
        onClick {
            dismiss()
        }
    }

    init {
        InsetsHelper.initEgdeToEdgeForBottomSheet(this)
        setLayoutParams(
            MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        // Options start at paddingStart, and both paddings are taken out of the width that the
        // gaps share.
        setPadding(16.dp, 0, 16.dp, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // For example, an option 80px tall and a button with 66px top margin, 72px height and 90px
        // bottom margin give 308px. resolveSize keeps that under an AT_MOST limit and uses the
        // exact size when the spec is EXACTLY.
        val extraHeight =
            optionViews[0].measuredHeightWithMargins + dismissBtn.measuredHeightWithMargins
        setMeasuredDimension(widthMeasureSpec, resolveSize(extraHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // For example, a width of 1080px minus 96px of padding minus five options 150px wide
        // leaves 234px. Integer division by the four gaps gives 58px, and the remainder of 2px
        // stays at the end. If the options are wider than the space, spacing becomes negative and
        // they overlap.
        val remainHorizontalSpace =
            right - left - (paddingStart + paddingEnd) - optionViews.sumOf { it.measuredWidthWithMargins }
        val spacing = remainHorizontalSpace / (optionViews.size - 1)
        var startLeft = paddingStart
        for (optionView in optionViews) {
            optionView.layoutByRuler(startLeft, optionView.marginTop, Gravity.START)
            startLeft += optionView.measuredWidthWithMargins + spacing
        }
        // The y offset is the sheet height minus the bottom margin minus the button height, so the
        // button's bottom edge sits exactly one margin above the sheet's bottom.
        dismissBtn.layoutByRuler(
            0,
            bottom - top - dismissBtn.marginBottom - dismissBtn.measuredHeight,
            Gravity.CENTER_HORIZONTAL
        )
    }

    /**
     * Each option is a TextView set up by OptionInitializer with the given label and icon.
     */
    private fun createOptionView(@StringRes label: Int, @DrawableRes icon: Int): AppCompatTextView =
        textView(
            initializer = OptionInitializer(label, icon)
        )
}
