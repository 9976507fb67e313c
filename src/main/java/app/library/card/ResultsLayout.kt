/*
 * Builds a dialog with a row of three image actions, each handed a song record, and a close button
 * beneath them. Share and play act only on finished records, show a toast otherwise, and close the
 * dialog in either case. Delete runs RecordActionCoroutine in the dialog's lifecycle scope. Layout
 * spreads the row across the width with equal outer margins and places the close button centred
 * under the first action.
 */
package app.library.card

import app.R
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.generating.GenerationViewModel
import app.ui.base.BaseDialog
import app.ui.base.createImageButton
import app.ui.createImageDefault
import app.ui.getHeightWithMargins
import app.ui.getWidthWithMargins
import app.ui.layoutAligned
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import app.ui.toPxInt
import app.util.shareFile
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.SongEntity
import com.cydetro.common.showToast
import com.cydetro.singwake.generation.GenerationResultActivity
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ResultsLayout(context: Context) : BaseDialog(context) {
    /**
     * The view model is scoped to the hosting activity, so the context must be a ComponentActivity
     * or this cast fails.
     */
    private val viewModel: GenerationViewModel by (this.context as ComponentActivity).viewModels()
    var selectedRecord: SongEntity? = null

    internal val spacingPx = 24.toPxInt()

    private val actionButtons = arrayOf(
        createImageDefault(
            init = ActionImageInit(this, R.drawable.content_share) { record: SongEntity ->
                if (record.isFinished) {
                    /**
                     * The exported file is handed to the share sheet with a generic video MIME
                     * type.
                     */
                    viewModel.exportVideo(context, record) { file: File ->
                        shareFile(
                            context,
                            file,
                            "video/*"
                        )
                    }
                } else {
                    showToast(R.string.composition_not_finished)
                }
                // Dismissal happens as soon as this branch returns; it does not wait for the
                // export callback.
                dismiss()
            }
        ),
        createImageDefault(
            init = ActionImageInit(this, R.drawable.av_play) { record: SongEntity ->
                if (record.isFinished) {
                    /**
                     * Opens the result screen for this record's taskId.
                     */
                    GenerationResultActivity.start(context, record.taskId)
                } else {
                    showToast(R.string.composition_not_finished)
                }
                dismiss()
            }
        ),
        createImageDefault(
            init = ActionImageInit(
                this,
                R.drawable.action_delete
            ) { record: SongEntity ->
                // Deleted on the server, then locally; the sheet closes after either outcome.
                lifecycleScope.launch { RecordActionCoroutine(context, record, this@ResultsLayout)(this) }
            }
        ),
    )

    private val footerButton =
        createImageButton(R.drawable.result_dialog_close, this, null).apply {
            setMarginsDefaulted(top = 26.toPxInt(), bottom = 30.toPxInt())
            setDebouncedClickListener {
                dismiss()
            }
        }

    /**
     * Example: with a width of 1000 and three buttons of 100 each including margins,
     * availableWidth is 700 and sectionWidth is 182. spacing is (700 - 364) / 2 = 168, so the
     * offsets are 182, 450 and 718, leaving 182 to the right of the last button.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val availableWidth = (right - left) - actionButtons
            .sumOf { it.getWidthWithMargins() }
        val sectionWidth = (0.26 * availableWidth).roundToInt()
        val spacing =
            ((availableWidth - 2 * sectionWidth) / (actionButtons.size - 1))
        var offset = sectionWidth

        actionButtons.forEach { view ->
            view.layoutAligned(
                offset,
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                Gravity.START
            )
            offset += view.getWidthWithMargins() + spacing
        }

        val footer = footerButton
        footer.layoutAligned(
            0,
            actionButtons[0].bottom + ((footer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.CENTER_HORIZONTAL
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        actionButtons.forEach {
            // The action buttons are measured without margins, while the footer below is measured
            // with them.
            measureChild(it, widthMeasureSpec, heightMeasureSpec)
        }
        val footer = footerButton
        measureChildWithMargins(footer, widthMeasureSpec, 0, heightMeasureSpec, 0)

        val footerHeight = footer.getHeightWithMargins()

        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(actionButtons[0].getHeightWithMargins() + footerHeight, heightMeasureSpec)
        )
    }

    /**
     * Closes the sheet.
     */
    private fun dismiss() = notifyDismissed()

    companion object {
        // Creates a dialog bound to the given context, which must be a ComponentActivity for the
        // view model lookup.
        fun newInstance(context: Context) = ResultsLayout(context)
    }
}
