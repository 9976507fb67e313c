/*
 * Shows a row that switches between an empty prompt and a summary of the picked file. It follows
 * the picker's state, and it starts observing only once its lifecycle is created. The picker
 * object is shared through the activity's MainViewModel: its state decides which children are
 * visible, its file and details fill the texts, and the action icon calls back into it. Measuring
 * handles every other child before the name, so the name's width can subtract the icon and action
 * widths. Layout then places the name and detail from the icon's bounds, so the icon must be laid
 * out first.
 */
package app.home

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import app.ui.LifecycleViewGroup
import app.ui.applyActionBarItemBackground
import app.ui.getWidthWithMargins
import app.ui.hide
import app.ui.imageView
import app.ui.layoutAligned
import app.ui.main.MainViewModel
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import app.ui.setRoundedBackground
import app.ui.setTextStyle
import app.ui.show
import app.ui.textView
import app.ui.toPx
import app.ui.toPxInt
import ui.home.FileSelection.FileState

class FilePreviewRow(context: Context) : LifecycleViewGroup(context) {

    /**
     * The cast requires the context to be a ComponentActivity and fails at construction otherwise;
     * the view model is scoped to that activity, so the row shares it with the activity's other
     * views.
     */
    private val viewModelProvider = (context as ComponentActivity).viewModels<MainViewModel>()
    private val viewModel: MainViewModel get() = viewModelProvider.value

    /**
     * Reading viewModel here resolves the lazy provider while the row is being constructed.
     */
    private val fileState = viewModel.pickerEvent

    private val thumbnailView = textView(init = ActionTextInit)
    private val iconView = imageView(init = IconImageInit)
    private val nameView = textView(MATCH_PARENT, WRAP_CONTENT, init = TitleTextInit)
    private val detailView = textView(init = SubtitleTextInit)
    private val actionView = imageView {
        val padding = 16.toPxInt()
        setPadding(padding, padding, padding, padding)
        setImageResource(2131230951)
        applyActionBarItemBackground()
        setDebouncedClickListener(ReloadClickHandler(this@FilePreviewRow))
    }

    init {
        // Fixed height of 80dp, full parent width.
        layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, 80.toPxInt())
        setRoundedBackground(16.toPx(), resolveColor(2131099679), 1.toPxInt(), -1)
    }

    override fun onLifecycleCreated() {
        // Bound to the row's own lifecycle; states other than IDLE and FILE leave the current
        // views unchanged.
        fileState.state.observe(this) {
            when (it) {
                FileState.IDLE -> {
                    // Only in the prompt state does the row itself take clicks; with a file shown,
                    // input goes to the action icon.
                    isClickable = true
                    show(thumbnailView)
                    hide(iconView, nameView, detailView, actionView)
                }
                FileState.FILE -> {
                    isClickable = false
                    show(iconView, nameView, detailView, actionView)
                    hide(thumbnailView)
                    // A null file leaves the name empty.
                    nameView.text = fileState.file?.name
                    detailView.text = fileState.details()
                }
                else -> {}
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The name is skipped here because its available width depends on the icon and action
        // widths measured in this pass.
        children.filter { it != nameView }.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // For example, an icon of 24px plus a 16px start margin and a 56px action give 96px used,
        // so the name gets the width minus 96 and its own margins.
        val nameUsedWidth = iconView.getWidthWithMargins() + actionView.getWidthWithMargins()
        measureChildWithMargins(nameView, widthMeasureSpec, nameUsedWidth, heightMeasureSpec, 0)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        thumbnailView.layoutAligned(0, 0, Gravity.CENTER)
        iconView.layoutAligned(iconView.marginLeft, 0, Gravity.CENTER_VERTICAL)
        // Uses the icon's top and right edges just set, so the name starts after the icon and the
        // detail starts at the icon's bottom.
        nameView.layoutAligned(iconView.right + nameView.marginLeft, iconView.top, Gravity.START)
        detailView.layoutAligned(iconView.right + detailView.marginLeft, iconView.bottom, Gravity.START)
        // right minus left is the row's width, so the action sits flush against the end edge.
        actionView.layoutAligned(right - left - actionView.getWidthWithMargins(), 0, Gravity.CENTER_VERTICAL)
    }

    /**
     * Stateless singletons, so every row reuses the same initializers.
     */
    private object ActionTextInit : (TextView) -> Unit {

        override fun invoke(view: TextView) {
            view.setTextStyle(16f, 2131100524, 400)
            view.setText(2131886520)
            view.setCompoundDrawablesWithIntrinsicBounds(2131231094, 0, 0, 0)
            view.compoundDrawablePadding = 4.toPxInt()
        }
    }

    private object IconImageInit : (ImageView) -> Unit {

        override fun invoke(view: ImageView) {
            view.setMarginsDefaulted(start = 16.toPxInt())
            view.setImageResource(2131230924)
        }
    }

    private object TitleTextInit : (TextView) -> Unit {

        override fun invoke(view: TextView) {
            val margin = 16.toPxInt()
            view.setMarginsDefaulted(start = margin, end = margin)
            view.setTextStyle(16f, 2131100524, 500)
            view.maxLines = 1
            // Middle truncation keeps both the start and the end of a long name visible.
            view.ellipsize = TextUtils.TruncateAt.MIDDLE
        }
    }

    private object SubtitleTextInit : (TextView) -> Unit {

        override fun invoke(view: TextView) {
            view.setMarginsDefaulted(start = 16.toPxInt())
            view.setTextStyle(12f, 2131099726, 400)
        }
    }

    /**
     * Keeps a reference to the row only to reach its picker state; the debounced listener wraps
     * it.
     */
    private class ReloadClickHandler(
        private val row: FilePreviewRow
    ) : (View) -> Unit {

        override fun invoke(view: View) {
            row.fileState.onActionClick()
        }
    }
}
