/*
 * Shows an upload sheet with a heading, a "do not close" message, a hidden cancel button, a
 * horizontal progress bar and a hidden spinner. Once the sheet is ready, it observes progress from
 * the activity-scoped UploadViewModel and switches which of these views is visible. Measuring and
 * layout then stack the children from top to bottom.
 */
package com.cydetro.ralnerix.ui.custom

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import upload.UploadViewModel
import app.ui.dp
import app.ui.getDrawableRes as drawableRes
import app.ui.fontWeight
import app.ui.setHorizontalGradientBackground as gradientBackground
import app.ui.heightWithMargins as heightOf
import app.ui.setMarginsDefaulted as margins
import app.ui.setDebouncedClickListener as onClick
import app.ui.layoutAt as place
import app.ui.progressBar
import app.ui.sp
import app.ui.textView

class UploadingLayout(context: Context) : BaseSheetLayout(context) {

    /**
     * The cast runs when the layout is built, so the context must be a ComponentActivity. The view
     * model belongs to the activity and is shared with anything else there that asks for
     * UploadViewModel.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<UploadViewModel>()
    private val headingView = textView(width = MATCH_PARENT, height = WRAP_CONTENT) {
        margins(left = 20.dp, top = 48.dp, right = 20.dp)
        setText(R.string.talent_uploading)
        setTextColor(Color.WHITE)
        textSize = 24f
        fontWeight(600)
        gravity = Gravity.CENTER_HORIZONTAL
    }
    private val messageView = textView(width = MATCH_PARENT, height = WRAP_CONTENT) {
        margins(left = 20.dp, top = 16.dp, right = 20.dp)
        setText(R.string.talent_do_not_close_the_app)
        setTextColor(Color.WHITE)
        textSize = 16f
        gravity = Gravity.CENTER_HORIZONTAL
        setLineSpacing(6.sp, 1f)
    }
    /**
     * Starts gone and is shown only by the progress observer, once the state stops being
     * uploading.
     */
    private val cancelView = textView(width = MATCH_PARENT, height = 44.dp) {
        margins(left = 30.dp, top = 16.dp, right = 30.dp)
        setText(R.string.talent_cancel)
        setTextColor(Color.WHITE)
        textSize = 16f
        fontWeight(600)
        gravity = Gravity.CENTER
        gradientBackground(22.sp, context.resources.getIntArray(R.array.gradients))
        isGone = true
        onClick(CancelClickListener(this@UploadingLayout, context))
    }
    /**
     * Added to this layout as it is built; with max 100, progress reads directly as a percent.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, 5.dp)
        margins(left = 24.dp, top = 36.dp, right = 24.dp)
        max = 100
        progress = INITIAL_VALUE
        progressDrawable = drawableRes(R.drawable.talent_edit_preview_seek_bar)
        this@UploadingLayout.addView(this)
        isVisible = true
    }
    private val spinner = progressBar {
        margins(top = 16.dp)
        isGone = true
    }

    override fun onReady() {
        // State 1 counts as uploading. For example, percent 40 only moves the bar, while 100 or
        // more hides the bar and shows the spinner. Any other state shows cancel and hides both
        // indicators.
        viewModel.progress.observe(this) { progress ->
            val uploading = progress.state == 1

            if (uploading) {
                progressBar.progress = progress.percent
                if (progress.percent >= 100) {
                    progressBar.isGone = true
                    spinner.isVisible = true
                }
            } else {
                cancelView.isVisible = true
                progressBar.isGone = true
                spinner.isGone = true
            }
        }
    }

    // Stacks the children vertically, each one shifted down by its top margin
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Each child's y is the running total plus its own top margin, and the total then grows by
        // that child's heightOf. So a first child with a 48 dp top margin sits 48 dp down.
        var top = 0
        children.forEach {
            val lp = it.layoutParams
            val mlp = if (lp is ViewGroup.MarginLayoutParams) lp else null
            it.place(y = top + (mlp?.topMargin ?: 0))
            top += it.heightOf
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured first so that the heightOf reads below see current sizes.
        children.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        val width = widthMeasureSpec
        // Height comes from the heading and message plus a fixed 90 dp, and resolveSize then fits
        // it to the parent's constraint.
        val height = headingView.heightOf + messageView.heightOf + 90.dp
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
