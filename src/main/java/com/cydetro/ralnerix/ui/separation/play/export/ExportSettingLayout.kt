/*
 * Builds a bottom panel with a header icon, a title, a dismiss button and two full-width option
 * rows. Each row opens a format sheet. onMeasure sums the height of every child with its margins
 * and then subtracts the back button's height. onLayout places each view at the bottom edge of the
 * view before it, so the order of its blocks sets the vertical order. Tapping a row calls
 * showFormatSheet, which opens an expanded BottomSheetDialog holding an ExportFormatLayout and
 * then dismisses this panel. The first row passes index 0 and the second row passes index 1.
 */
package com.cydetro.ralnerix.ui.separation.play.export

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import app.ui.DrawableHelper
import app.ui.setDebouncedClickListener as bindClick
import app.ui.dp
import app.ui.dpFloat
import app.ui.resolveColor as getColor
import app.ui.heightWithMargins
import app.ui.imageView
import app.ui.layoutAt
import app.ui.layoutAt as moveTo
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import app.ui.base.createIconButton as sheetImage
import app.ui.base.createTitleView as sheetTitle

class ExportSettingLayout(context: Context) : BaseSheetLayout(context) {
    val iconView: AppCompatImageView = imageView(block = ExportSettingIconStyler)
    val titleView: AppCompatTextView = sheetTitle(R.string.separation_configs)
    val backButton: AppCompatImageView = sheetImage(R.drawable.icon_sheet_dismiss).apply {
        bindClick { dismiss() }
    }
    val primaryOption: AppCompatTextView = textView(-1, 60.dp) {
        setMargins(left = 20.dp, right = 20.dp)
        gravity = Gravity.CENTER_VERTICAL
        textSize = 16f
        setText(R.string.separation_export_stems_btn_txt)
        setTextColor(Color.WHITE)
        // The zeros leave the top and bottom drawable slots empty.
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.icon_export_stem,
            0,
            R.drawable.icon_export_go,
            0
        )
        compoundDrawablePadding = 8.dp
        DrawableHelper.setRoundedBackground(this, 0f, Color.TRANSPARENT)
        bindClick {
            // Index 0 tells ExportFormatLayout that the request came from the first row;
            // showFormatSheet also closes this panel.
            showFormatSheet(this@ExportSettingLayout, 0)
        }
    }
    val secondaryOption: AppCompatTextView = textView(-1, 60.dp) {
        setMargins(left = 20.dp, right = 20.dp, bottom = 30.dp)
        gravity = Gravity.CENTER_VERTICAL
        textSize = 16f
        setText(R.string.separation_export_music_btn_txt)
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.icon_export_mixing,
            0,
            R.drawable.icon_export_go,
            0
        )
        setTextColor(Color.WHITE)
        compoundDrawablePadding = 8.dp
        DrawableHelper.setRoundedBackground(this, 0f, Color.TRANSPARENT)
        bindClick {
            // Index 1 marks the request as coming from the second row.
            showFormatSheet(this@ExportSettingLayout, 1)
        }
    }

    init {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the real height comes from
        // onMeasure.
        layoutParams = ViewGroup.MarginLayoutParams(-1, -2)
        // Only the top corners are rounded
        val floats = 16.dpFloat.let { f ->
            floatArrayOf(f, f, f, f, 0f, 0f, 0f, 0f)
        }
        background = GradientDrawable()
            .apply { cornerRadii = floats }
            .apply { setColor(this@ExportSettingLayout.getColor(R.color.colorPrimary)) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each child is measured with the parent's specs and zero used space, so any row can take
        // the full width.
        this.children.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // Example: icon 40+4, title 50, back button 48, first row 60 and second row 60+30 give
        // 44+50+48+60+90−48 = 244.
        var height = 0
        this.children.forEach { height += it.heightWithMargins }
        // The back button overlaps the title row, so it adds no height
        setMeasuredDimension(
            widthMeasureSpec, resolveSize(height - backButton.heightWithMargins, heightMeasureSpec)
        )
    }

    /**
     * Every block reads the bottom of a view placed earlier, so the order must stay icon, title,
     * first row, second row, or the blocks would read stale bottoms.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        iconView.let { v ->
            val topMargin = (v.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            // The icon's top margin is applied by hand as its y offset.
            layoutAt(0, topMargin, 1, v)
            // The back button starts at the icon's bottom, the same y as the title.
            backButton.moveTo(0, v.bottom)
        }
        titleView.let { v ->
            layoutAt(0, iconView.bottom, 1, v)
        }
        primaryOption.let { v ->
            val leftMargin = (v.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            // Rows are inset from the start by their 20dp left margin.
            layoutAt(leftMargin, titleView.bottom, Gravity.START, v)
        }
        secondaryOption.let { v ->
            val leftMargin = (v.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            // This row hangs off the first row's bottom; its 30dp bottom margin shows up only as
            // extra height counted in onMeasure.
            layoutAt(leftMargin, primaryOption.bottom, Gravity.START, v)
        }
    }

    companion object {
        /**
         * The content is given sheet::dismiss as its callback, so it can close its own dialog.
         */
        fun showFormatSheet(layout: ExportSettingLayout, index: Int) {
            val context = layout.context
            val sheet = BottomSheetDialog(context)
            val content = ExportFormatLayout(context, index).apply {
                setDismissCallback(sheet::dismiss)
            }
            sheet.setContentView(content)
            // Expanded together with skipCollapsed opens the sheet fully and lets a drag hide it
            // without stopping at the peek height.
            sheet.behavior.apply {
                setState(BottomSheetBehavior.STATE_EXPANDED)
                skipCollapsed = true
            }
            sheet.show()
            // This panel is dismissed only after the new dialog has been shown.
            layout.dismiss()
        }
    }
}
