/*
 * Shows the sing test result: a title at the top, a scrolling SingTestResultContainer beneath it,
 * and a gradient hint button pinned to the bottom that calls next() on the activity-scoped
 * RecordingViewModel. onMeasure gives the scroll area the height left after the title. onLayout
 * stacks the title and the scroll view from the top and anchors the hint to the bottom edge.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest.result

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.doOnLayout
import androidx.core.view.marginBottom
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestTitleLayout
import com.cydetro.common.LifecycleViewGroup
import recording.RecordingViewModel
import app.ui.setDebouncedClickListener as bindClick
import app.ui.centerCompoundDrawables
import app.ui.dp
import app.ui.dpFloat
import app.ui.gradient
import app.ui.setMarginsDefaulted as margin
import app.ui.measuredHeightWithMargins
import app.ui.layoutAt as placeInGravity
import app.ui.textView

class SingTestResultLayout(context: Context) : LifecycleViewGroup(context) {

    private val viewModel: RecordingViewModel by
    (this.context as ComponentActivity).viewModels()

    private val titleLayout = SingTestTitleLayout(context).also { addView(it) }

    private val scrollView = ScrollView(context).apply {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(SingTestResultContainer(context))
    }.also { addView(it) }

    private val hintText: AppCompatTextView = textView(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)) {
        margin(
            left = dp(16),
            right = dp(16),
            bottom = dp(32)
        )
        setText(R.string.stand_by_for_advance)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_next_32, 0, 0, 0)
        compoundDrawablePadding = dp(8)
        // Centering needs the final width, so it waits for the hint's first layout.
        doOnLayout { centerCompoundDrawables() }
        gradient(
            radius = dpFloat(22),
            colors = resources.getIntArray(R.array.gradient_button_colors),
            orientation = GradientDrawable.Orientation.BL_TR
        )
        // viewModel is the same activity-scoped instance the recording layout observes, so next()
        // acts on state that both layouts share.
        bindClick {
            viewModel.next()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(titleLayout, widthMeasureSpec, heightMeasureSpec)

        measureChildWithMargins(hintText, widthMeasureSpec, 0, heightMeasureSpec, 0)

        val titleHeight = titleLayout.measuredHeightWithMargins
        // Only the title's height is passed as used, so the scroll view runs to the bottom edge
        // and the hint overlaps its lower part.
        measureChildWithMargins(scrollView, widthMeasureSpec, 0, heightMeasureSpec, titleHeight)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The hint's top is the height minus its measured height and bottom margin; with a 2000 px
     * tall view, a 44 dp hint and a 32 dp margin at density 3, that is 2000 - 132 - 96 = 1772 px.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The title is placed at its own top margin, and its bottom then anchors the scroll view
        // below it.
        titleLayout.placeInGravity(0, titleLayout.marginTop, topGravity = Gravity.START)

        scrollView.placeInGravity(
            scrollView.marginLeft,
            titleLayout.bottom + scrollView.marginTop,
            topGravity = Gravity.START
        )

        // 固定在底部
        hintText.placeInGravity(
            hintText.marginLeft,
            bottom - top - hintText.measuredHeight - hintText.marginBottom,
            topGravity = Gravity.START
        )
    }

    override fun onReady() {
    }

}
