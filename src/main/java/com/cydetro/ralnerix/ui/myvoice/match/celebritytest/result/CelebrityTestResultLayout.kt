/*
 * Builds a screen with a title bar at the top, a scrolling result container below it, and a 44dp
 * gradient footer button pinned to the bottom edge. onMeasure gives the scroll view the height
 * left over after the title, and onLayout stacks the three children from those measured sizes. The
 * footer is added last, so it is drawn over the lower part of the scroll area. The view model is
 * scoped to the hosting activity.
 */
package com.cydetro.ralnerix.ui.myvoice.match.celebritytest.result

import M5.CelebrityTestViewModel
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import app.ui.DimenConverter
import app.ui.DrawableHelper
import app.ui.ViewClickBinder
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestTitleLayout
import com.cydetro.common.LifecycleViewGroup
import N5.ViewLayoutChangeListener

class CelebrityTestResultLayout @JvmOverloads constructor(
    context: Context
) : LifecycleViewGroup(context) {
    companion object {
        @JvmField
        val DEFAULT_INDEX = 0
    }

    /**
     * The context must be a ComponentActivity, or this cast throws. viewModels is lazy, so the
     * activity-scoped model is fetched only when viewModel is first read, and every user of this
     * class in the same activity gets the same instance.
     */
    private val viewModelLazy = (this.context as ComponentActivity).viewModels<CelebrityTestViewModel>()

    private val viewModel: CelebrityTestViewModel
        get() = viewModelLazy.value

    /**
     * Children are added in the order they are declared, and that is also the order in which
     * ViewGroup draws them.
     */
    private val titleLayout = SingTestTitleLayout(context).also { layout ->
        layout.layoutParams = ViewGroup.MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        layout.setTitle(R.string.celebrity_test_result_title_text)
        addView(layout)
    }
    private val scrollView = ScrollView(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
        // ScrollView accepts only one direct child, so the result container is the single thing
        // that scrolls.
        it.addView(CelebrityTestResultContainer(context))
        addView(it)
    }
    private val footerText = ViewFactory.textView(this,
        MATCH_PARENT,
        DimenConverter.dp(44)
    ) {
        val margin = DimenConverter.dp(16)
        val topMargin = DimenConverter.dp(10)
        ViewStyler.setMargin(this, margin, topMargin, margin)
        setText(R.string.act_vocal_analysis_audio_hide)
        setTextColor(Color.WHITE)
        setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.bangdan_eyeclose,
            0, 0, 0
        )
        setGravity(Gravity.CENTER)
        setCompoundDrawablePadding(DimenConverter.dp(8))
        // 已完成布局时立即处理，否则等待下一次布局
        if (isLaidOut && !isLayoutRequested) {
            ViewUtils.onLaidOut(this)
        } else {
            addOnLayoutChangeListener(ViewLayoutChangeListener(this))
        }
        // The 22dp value is exactly half of the 44dp height set above.
        val gradientColors = resources.getIntArray(R.array.dft_gradient_colors)
        DrawableHelper.setBackgroundGradient(this, DimenConverter.dpFloat(22), gradientColors)
        // The click listener is handed the outer layout, not this text view.
        ViewClickBinder.setClickListener(this, ResultClickListener(this@CelebrityTestResultLayout))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 标题布局
        ViewUtils.layoutAt(
            0,
            (titleLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
            Gravity.START,
            titleLayout
        )

        // The scroll view starts at the title's bottom edge plus the scroll view's own top margin.
        ViewUtils.layoutAt(
            (scrollView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            titleLayout.bottom + ((scrollView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START,
            scrollView
        )

        // The footer's top is the layout height minus the footer height, so its bottom edge meets
        // the layout's bottom. For example, 2000 - 132 gives a top of 1868px. The footer's bottom
        // margin is not subtracted.
        ViewUtils.layoutAt(
            (footerText.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            (b - t) - ViewUtils.heightOf(footerText),
            Gravity.START,
            footerText
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 测量标题布局
        measureChild(titleLayout, widthMeasureSpec, heightMeasureSpec)
        // The footer's height is not passed as space used when the scroll view is measured, so the
        // footer overlaps the end of the scroll area.
        measureChildWithMargins(footerText, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val topOffset = ViewUtils.heightOf(titleLayout)
        // Passing the title height as heightUsed leaves the scroll view the parent height minus
        // the title. For example, 2000 - 150 leaves 1850px, less any vertical margins.
        measureChildWithMargins(scrollView, widthMeasureSpec, 0, heightMeasureSpec, topOffset)

        // 设置测量结果（通常填满父容器）
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onReady() {

    }
}
