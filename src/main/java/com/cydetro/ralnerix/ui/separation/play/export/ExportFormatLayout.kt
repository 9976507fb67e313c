/*
 * Builds the export-format sheet by hand: an icon, a title row that also holds a dismiss button,
 * and one row per StemExporter format. A row tap shows the loading dialog, asks the play view
 * model to export, and closes the sheet once the callback reports. Measuring and layout stack the
 * children from the top.
 */
package com.cydetro.ralnerix.ui.separation.play.export

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import app.play.PlayViewModel
import app.play.StemExporter
import app.ui.DrawableHelper
import app.ui.dp
import app.ui.dpFloat
import app.ui.heightWithMargins
import app.ui.imageView
import app.ui.layoutAt
import app.ui.layoutAt as moveTo
import app.ui.resolveColor as getColor
import app.ui.setDebouncedClickListener as bindClick
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import app.ui.base.createIconButton as sheetImage
import app.ui.base.createTitleView as sheetTitle
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import java.util.Locale

/**
 * Sheet listing the export formats; a tap exports the stems ([index] 0) or the mix ([index] 1) of
 * the play screen's song in that format, behind a loading dialog. Its context must be the play
 * screen's activity.
 */
class ExportFormatLayout(context: Context, private val index: Int) : BaseSheetLayout(context) {

    /**
     * Taken from the activity, so it is the same view model the play screen holds.
     */
    private val viewModel by (context as ComponentActivity).viewModels<PlayViewModel>()

    /**
     * Built by the factory on first use, so no dialog exists until an export starts.
     */
    private val loadingDialog by lazy(ContextViewFactory(context))

    val iconView: AppCompatImageView = imageView(block = ExportFormatIconStyler)
    val titleView: AppCompatTextView = sheetTitle(R.string.separation_export_format)
    val backButton: AppCompatImageView = sheetImage(R.drawable.icon_sheet_dismiss).apply {
        bindClick { dismiss() }
    }

    /** One full-width row per format, the last with the sheet's bottom margin. */
    val formatViews: List<AppCompatTextView> = StemExporter.formats.map { format ->
        textView(-1, 60.dp) {
            // The format is compared by value, so a format equal to the last one would also get
            // the 30dp margin.
            setMargins(left = 20.dp, right = 20.dp, bottom = if (format == StemExporter.formats.last()) 30.dp else 0)
            gravity = Gravity.CENTER_VERTICAL
            textSize = 16f
            setTextColor(Color.WHITE)
            // A fixed locale keeps the label from changing with the device language, as the
            // Turkish dotted i would.
            text = format.uppercase(Locale.US)
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_export_go, 0)
            DrawableHelper.setRoundedBackground(this, 0f, Color.TRANSPARENT)
            bindClick { export(format) }
        }
    }

    init {
        layoutParams = ViewGroup.MarginLayoutParams(-1, -2)
        // Only the top corners are rounded, as in ExportSettingLayout.
        val radius = 16.dpFloat
        background = GradientDrawable().apply {
            // Gives an x and y radius for each corner in the order top-left, top-right,
            // bottom-right, bottom-left, so the zeros leave the bottom corners square.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            setColor(this@ExportFormatLayout.getColor(R.color.colorPrimary))
        }
    }

    private fun export(format: String) {
        loadingDialog.setMessage(R.string.exporting)
        loadingDialog.show()
        // The callback gets whether the file was saved. In both cases it hides the dialog, shows a
        // toast and closes the sheet.
        viewModel.export(context, index, format) { saved ->
            loadingDialog.dismiss()
            ToastUtils.show(if (saved) R.string.notification_success else R.string.common_error)
            dismiss()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        var height = 0
        // Includes the back button, whose height is taken off below.
        children.forEach { height += it.heightWithMargins }
        // The back button shares the title row, so it adds no height.
        setMeasuredDimension(widthMeasureSpec, resolveSize(height - backButton.heightWithMargins, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The icon's top margin sets its distance from the sheet's top. Without margin params, it
        // sits at 0.
        val iconTop = (iconView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        layoutAt(0, iconTop, Gravity.CENTER_HORIZONTAL, iconView)
        // Pinned to the left edge at the title's top, so it shares the title's row.
        backButton.moveTo(0, iconView.bottom)
        layoutAt(0, iconView.bottom, Gravity.CENTER_HORIZONTAL, titleView)
        var top = titleView.bottom
        // Each row starts at the previous row's bottom, indented by its own left margin. For
        // example, a title ending at 120 puts the second row at 120 + 60dp.
        formatViews.forEach { row ->
            val leftMargin = (row.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            layoutAt(leftMargin, top, Gravity.START, row)
            top = row.bottom
        }
    }
}

/** The setter form of [BaseSheetLayout.dismissCallback], as the export sheets call it. */
fun BaseSheetLayout.setDismissCallback(callback: () -> Unit) {
    // Replaces any callback set before.
    dismissCallback = callback
}
