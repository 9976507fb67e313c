/*
 * Bottom sheet of actions for one cover record: play, open the generation result, and delete, plus
 * a handle that closes the sheet. The caller sets record; each button reads it on click and does
 * nothing while it is null. Play and result require a finished record and otherwise show a waiting
 * toast. Delete asks for confirmation first. onLayout spreads the three buttons across the width
 * and centers the handle below them.
 */
package com.cydetro.singwake.compositions

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.marginTop
import androidx.lifecycle.lifecycleScope

import com.cydetro.ralnerix.room.CoverEntity
import com.cydetro.ralnerix.ui.BaseSheetLayout
import com.cydetro.ralnerix.ui.generate.GenerationViewModel
import com.cydetro.common.showToast
import com.cydetro.singwake.R
import com.cydetro.singwake.generation.GenerationResultActivity

import app.ui.base.imageTextView

import kotlinx.coroutines.launch

import sheets.applySheetStyle

import app.ui.setMarginsDefaulted as applyMargins
import app.ui.dp
import app.ui.imageView
import app.ui.layoutAt as layout
import app.ui.heightWithMargins as measuredBottom
import app.ui.widthWithMargins as measuredEnd
import app.ui.setDebouncedClickListener as onClick

import kotlin.math.roundToInt

class EditRecordLayout(context: Context) : BaseSheetLayout(context) {

    private val spacing = 24.dp
    private val actionButtons = arrayOf(actionButton(
        icon = R.drawable.ic_question_play_white,
        action = {
            if (it.isFinished()) {
                viewModel.play(context, it, PlaybackListener(context))
            } else {
                //待生成
                showToast(R.string.state_wait_generate)
            }
            dismiss()
        }
    ), actionButton(
        icon = R.drawable.ic_result_download,
        action = {
            if (it.isFinished()) {
                // Opens the result screen for the record's taskId.
                GenerationResultActivity.navigate(context, it.taskId)
            } else {
                //待生成
                showToast(R.string.state_wait_generate)
            }
            dismiss()
        }
    ), actionButton(
        icon = R.drawable.ic_result_delete,
        action = {
            lifecycleScope.launch {
                // The delete flow suspends on a dialog, so it runs in a coroutine. The sheet is
                // dismissed after the dialog closes, not straight away as with the other two
                // actions.
                onDelete(context, it)
            }
        }
    ))
    var record: CoverEntity? = null
        set(value) {
            field = value
        }
    /**
     * Taken from the hosting activity, so the sheet shares that activity's GenerationViewModel.
     * The context must be a ComponentActivity.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<GenerationViewModel>()
    private val dismissButton = imageTextView(R.drawable.ic_bottom_sheet_bar, this, null).apply {
        applyMargins(top = 26.dp, bottom = 30.dp)
        onClick {
            dismiss()
        }
    }

    init {
        applySheetStyle()
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    // Clicking the button hands the current record, if any, to the action.
    private fun actionButton(icon: Int, action: (CoverEntity) -> Unit): AppCompatImageView =
        imageView {
            setImageResource(icon)
            onClick { record?.let(action) }
        }

    private suspend fun onDelete(context: Context, data: CoverEntity) {
        context.converWiseDialog {
            // Finished and unfinished records get different dialog titles and descriptions.
            if (data.isFinished()) {
                setupH1TitleTvTextById(R.string.delete_record_dialog_title)
                setDesc(context.getString(R.string.delete_record_dialog_desc))
            } else {
                setupH1TitleTvTextById(R.string.delete_record_dialog_title2)
                setDesc(context.getString(R.string.delete_record_dialog_desc2))
            }
            setupCusActionTvTextById(
                R.string.cancel,
                android.R.color.transparent,
                R.color.text_third
            )
            setupHpActionTvTextById(R.string.delete, R.drawable.bg_btn_modify)
        }.awaitShowClose(this)?.let {
            CoverRepository.deleteRecordsByIds(context, it.reIds())
        }
        dismiss()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val contentWidth = right - left
        val actionWidth = actionButtons.sumOf { v -> v.measuredEnd }
        // The outer gap is 26% of the free width. Example: width 1080 and three 100px buttons give
        // (1080 - 300) × 0.26 = 202.8, so start = 203.
        val spacing = (contentWidth - actionWidth) * 0.26
        var start = spacing.roundToInt()
        // The leftover width is split between the button gaps with integer division. Continuing
        // the example: (1080 - 300 - 406) / 2 = 187, so the buttons start at 203, 490 and 777 and
        // the right edge is left with 203.
        val space = (contentWidth - actionWidth - start * 2) / (actionButtons.size - 1)
        actionButtons.forEach { v ->
            v.layout(start, v.marginTop)
            start += v.measuredEnd + space
        }
        // The handle goes below the first button's bottom plus its 26dp top margin, centered
        // horizontally.
        dismissButton.layout(0, actionButtons[0].bottom + dismissButton.marginTop, Gravity.CENTER_HORIZONTAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        actionButtons.forEach { v ->
            measureChild(v, widthMeasureSpec, heightMeasureSpec)
        }
        measureChildWithMargins(dismissButton, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // Height is the handle's height with margins plus the first button's, so the other
        // buttons' heights do not affect the sheet size.
        val measuredHeight = dismissButton.measuredBottom + actionButtons[0].measuredBottom
        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(measuredHeight, heightMeasureSpec)
        )
    }

}
