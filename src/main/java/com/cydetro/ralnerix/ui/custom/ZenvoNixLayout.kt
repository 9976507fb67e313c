/*
 * Builds a screen of stacked views: an icon, a title, a scrolling list of stored voice files under
 * a header row, a line showing the files' total size against a 45MB limit, and a continue button.
 * Each time the view is attached, updateSizeInfo loads the files from VoiceFileStore into the list
 * adapter and refreshes the size line and the button. Measuring gives the list whatever height the
 * title, size line and button leave over, and layout stacks the views top to bottom. On click, the
 * button checks the directory size again and either shows a toast or moves the activity's stage to
 * EDIT.
 */
package com.cydetro.ralnerix.ui.custom

import F.DrawableTints
import app.ui.HeaderAdapter as SingleViewAdapter
import app.ui.addRecyclerView
import app.ui.addTextView
import app.ui.resolveColor as colorOf
import app.ui.getDimensionPixels as dimenOf
import app.ui.dp
import app.ui.dpf
import app.ui.heightWithMargins
import app.ui.layoutAt as layoutAligned
import app.ui.layoutAt
import app.ui.setDebouncedClickListener as onClick
import app.ui.padding as setMyPadding
import app.ui.setFontWeight as setTextWeight
import com.cydetro.ralnerix.R
import com.cydetro.common.showToast
import app.analytics.Analytics as AnalyticsTracker
import g6.VoiceFileStore
import app.ui.base.textButton as addActionButton
import app.ui.addImageView
import app.ui.base.createTitleView as addTitleView
import app.ui.base.setDimmed as setActive
import v5.ZenvoNixStage
import v5.VoiceFileAdapter
import y3.LineDivider

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

import java.io.File

internal class ZenvoNixLayout(context: Context) : ViewGroup(context) {

    private val iconView = addImageView(2131230906)
    private val titleView = addTitleView(2131886192)
    /**
     * These two fields are declared before recyclerView because RecyclerSetup reads both while
     * recyclerView's initializer runs. If they were declared after it, they would still be null at
     * that point.
     */
    private val listAdapter = VoiceFileAdapter()
    private val itemDecoration = ItemSpacingDecoration(context)
    private val recyclerView = addRecyclerView(
        -1,
        -1,
        block = RecyclerSetup(context, this)
    )
    private val sizeText = addTextView(
        -1,
        -2,
        block = TextStyler.instance
    )
    /**
     * The button starts with setActive(false). updateSizeInfo then sets it from whether any file
     * exists.
     */
    private val hintText = addActionButton(2131886130).apply {
        val pad16 = 16.dp
        setMyPadding(pad16, 6.dp, pad16)
        onClick(ContinueClickHandler(context))
        setActive(false)
    }

    /**
     * The file list is read once and used for both the adapter and the button state, so the two
     * always match. Size example: 12,345,678 bytes / 1,000,000 = 12.345678, which is shown as
     * 12.35MB. The limit string is passed as both the first and the third format argument.
     */
    fun updateSizeInfo() {
        val list = VoiceFileStore.listFiles()
        listAdapter.setItems(list)
        hintText.setActive(list.isNotEmpty())
        val maxMb = "%dMB".format(45)
        sizeText.text = context.getString(
            2131886193,
            maxMb,
            "%.2fMB".format(VoiceFileStore.sizeOf(File(VoiceFileStore.getDirPath())) / 1_000_000f),
            maxMb
        )
    }

    /**
     * This refreshes on every attach, so files added or removed while the view was detached appear
     * when it comes back.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateSizeInfo()
    }

    /**
     * The icon and the title both start at top 0. Each later view is placed at the previous view's
     * bottom plus its own top margin.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        iconView.layoutAt(0, 0)
        layoutAligned(0, 0, Gravity.CENTER_HORIZONTAL, titleView)
        layoutAligned(0, titleView.bottom + recyclerView.marginTop, Gravity.START, recyclerView)
        layoutAligned(sizeText.marginLeft, recyclerView.bottom + sizeText.marginTop, Gravity.START, sizeText)
        layoutAligned(hintText.marginLeft, sizeText.bottom + hintText.marginTop, Gravity.START, hintText)
    }

    /**
     * The button's bottom margin is set first so that heightWithMargins counts it. The list is
     * measured last, with the summed heights of the title, size line and button marked as used, so
     * it gets only the height that remains. The icon is not part of that sum.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        (hintText.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
            dimenOf(R.dimen.app_padding_large)
        children.filter { it != recyclerView }
            .forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        val height = listOf(titleView, sizeText, hintText).sumBy { it.heightWithMargins() }
        measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, height)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * This styles the size line. Its text is only a starting value, because updateSizeInfo
     * replaces it with formatted sizes. One shared instance serves as the addTextView block.
     */
    private class TextStyler : (TextView) -> Unit {
        override fun invoke(v: TextView) {
            v.setMyPadding(40.dp, 12.dp, 40.dp)
            v.setText(2131886193)
            v.setTextColor(v.colorOf(R.color.x_statement))
            v.textSize = 12f
            v.setTextWeight(400)
            v.setLineSpacing(2.dpf, 1f)
            v.gravity = Gravity.CENTER_HORIZONTAL
        }

        companion object {
            val instance = TextStyler()
        }
    }

    private class RecyclerSetup(private val context: Context, private val layout: ZenvoNixLayout) :
        (RecyclerView) -> Unit {
        override fun invoke(v: RecyclerView) {
            // The header view comes first in the ConcatAdapter, so voice file items start at
            // position 1.
            v.adapter = ConcatAdapter(SingleViewAdapter(FileHeaderView(context)), layout.listAdapter)
            val padding = 16.dp
            layout.itemDecoration.paddingStart = padding
            layout.itemDecoration.paddingEnd = padding
            layout.itemDecoration.lineColor = v.colorOf(R.color.x_line)
            // The tint is applied after lineColor is assigned because it reads that field.
            DrawableTints.Impl.setTint(layout.itemDecoration.drawable, layout.itemDecoration.lineColor)
            layout.itemDecoration.thickness = 0.5.dp
            v.addItemDecoration(layout.itemDecoration)
            v.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    /**
     * shouldDrawDivider returns false only for position 0, which is the header row of the
     * ConcatAdapter.
     */
    private class ItemSpacingDecoration(context: Context) : LineDivider(context, 1) {

        /**
         * 设置是否绘制item之间的分割线
         * @param position item的位置
         */
        override fun shouldDrawDivider(position: Int) = position > 0
    }


    /**
     * The directory size is computed again on each click instead of reusing the displayed text.
     * For example, 45,000,000 bytes passes because the check is strictly greater, while 45,000,001
     * shows the toast. The stage is updated only when the context is a ZenvoNixActivity whose
     * viewModel and stage are non-null.
     */
    private class ContinueClickHandler(private val context: Context) : (View) -> Unit {
        override fun invoke(v: View) {
            // The event is logged before the size check, so it is recorded whether the click
            // proceeds or shows the toast.
            AnalyticsTracker.logEvent("myVoice_uploadPage_continue_click")
            val size = VoiceFileStore.sizeOf(File(VoiceFileStore.getDirPath()))
            // Total size allowed for the uploaded voice files, in bytes
            if (size > 45_000_000L) {
                // If the context is not a ZenvoNixActivity, the click does nothing.
                showToast(
                    context.getString(
                        R.string.file_too_large,
                        "%dMB".format(45),
                    )
                )
            } else {
                (context as? ZenvoNixActivity)?.viewModel?.stage?.update(
                    ZenvoNixStage.EDIT
                )
            }
        }
    }
}
