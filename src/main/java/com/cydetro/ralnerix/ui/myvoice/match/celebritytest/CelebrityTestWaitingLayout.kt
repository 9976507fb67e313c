/*
 * Builds the waiting screen for the celebrity test: a title, a gradient heading, the sliding
 * images, a percentage, a horizontal progress bar and a caption. Creating the view starts the
 * image slide loop and the view model's progress work. Once the view is ready, it observes the
 * percent and progress values from the activity-scoped view model. Leaving the window cancels that
 * work and stops the animations. The upper elements stack downward from the title, while the
 * caption and the progress bar are anchored near the bottom edge.
 */
package com.cydetro.ralnerix.ui.myvoice.match.celebritytest

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestTitleLayout
import com.cydetro.common.LifecycleViewGroup
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.getDrawableRes as drawable
import app.ui.fontWeight
import app.ui.layoutAt as layout
import app.ui.setMarginsDefaulted as margins
import app.ui.setGradientText
import app.ui.textView
import app.ui.heightWithMargins as totalHeight
import kotlin.math.roundToInt
import viewmodel.CelebrityTestViewModel

class CelebrityTestWaitingLayout(context: Context) : LifecycleViewGroup(context) {
    private val viewModel by (this.context as ComponentActivity).viewModels<CelebrityTestViewModel>()
    /**
     * The gradient colors come from a resource array. Positions 0 and 1 put the first and last
     * stops at the two ends of the text.
     */
    private val gradientColors: IntArray = resources.getIntArray(R.array.music_button_gradient_array)
    private val gradientPositions = floatArrayOf(0.0f, 1.0f)
    private val titleLayout = SingTestTitleLayout(context).apply {
        setTitle(R.string.sing_test1_title)
    }.also { addView(it) }
    private val headingText = textView {
        margins(left = 56.dp, top = 24.dp, right = 56.dp)
        fontWeight(600)
        setText(R.string.celebrity_test_heading)
        setGradientText(gradientColors, gradientPositions)
        textSize = 32f
        gravity = Gravity.CENTER
    }
    private val slidingLayout = CelebrityTestSlidingLayout(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }.also { addView(it) }
    private val percentText = textView {
        margins(top = 12.dp)
        textSize = 64f
        gravity = Gravity.CENTER
        fontWeight(600)
        setTextColor(Color.WHITE)
    }
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        .apply {
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 16.dp)
            margins(left = 16.dp, right = 16.dp)
            max = 100
            // The bar starts at 10 out of 100 until the first observed value arrives.
            progress = 10
            progressDrawable = drawable(2131230848)
        }.also { addView(it) }
    private val captionText = textView {
        margins(left = 16.dp)
        setText(R.string.celebrity_test_caption)
        setTextColor(color(R.color.color999999))
        textSize = 12f
        gravity = Gravity.CENTER
    }

    init {
        // Starts the slide loop on the topmost image. From then on, the animation's end listener
        // keeps the loop going.
        slidingLayout.children.last().startAnimation(slidingLayout.slideAnimation)
        viewModel.startProgress()
    }

    override fun onReady() {
        with(viewModel) {
            // This view is the lifecycle owner for both observers, so the values are shown from
            // the time it is ready. For example, a percent of 42 is shown as "42%".
            percent.observe(this@CelebrityTestWaitingLayout) {
                percentText.text = "${it}%"
            }
            progress
                .observe(this@CelebrityTestWaitingLayout) {
                    progressBar.progress = it!!
                }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // When the view leaves the window, this stops the progress job and drops its reference,
        // and it clears the image animations, which would otherwise keep restarting themselves.
        viewModel.job?.cancel(null)
        viewModel.job = null
        slidingLayout.children.forEach {
            it.clearAnimation()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(titleLayout, widthMeasureSpec, heightMeasureSpec)
        // Every child other than the title is measured with its margins against the full spec,
        // with no space counted as used by its siblings.
        for (child in children.filter { it != titleLayout }) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        titleLayout.layout(0, titleLayout.marginTop, Gravity.START)
        headingText.layout(headingText.marginLeft, titleLayout.bottom + headingText.marginTop, Gravity.START)
        // The sliding images start 16% of the remaining height below the heading.
        val heightSpace = (bottom - top - titleLayout.totalHeight - headingText.totalHeight) * 0.16f
        val slidingLayoutTop = heightSpace.roundToInt() + headingText.bottom
        slidingLayout.layout(0, slidingLayoutTop)
        percentText.layout(0, slidingLayout.bottom + percentText.marginTop, Gravity.CENTER_HORIZONTAL)
        // The caption is pinned 100dp above this view's bottom edge, in local coordinates. The
        // progress bar sits 24dp below the top of the caption.
        val captionTextTop = bottom - top - 100.dp
        captionText.layout(captionText.marginLeft, captionTextTop, Gravity.START)
        progressBar.layout(0, captionTextTop + 24.dp, Gravity.CENTER_HORIZONTAL)
    }

}
