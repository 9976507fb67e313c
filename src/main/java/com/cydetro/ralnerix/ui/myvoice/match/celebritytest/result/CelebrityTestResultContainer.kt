/*
 * Builds the celebrity-test result screen as a vertical stack: a label layout, a centred title, a
 * two-column artist grid, a subtitle and a tips image. onLayout places each child below the bottom
 * of the one before it, so the place calls depend on their order. Once the lifecycle reports
 * ready, results from the activity-scoped view model fill the grid with up to four artists.
 */
package com.cydetro.ralnerix.ui.myvoice.match.celebritytest.result

import M5.CelebrityTestViewModel
import N5.ArtistGridAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.imageView
import app.ui.setMarginsDefaulted as margin
import app.ui.measuredHeightWithMargins
import app.ui.layoutAt as place
import app.ui.recyclerView
import app.ui.textStyle
import app.ui.textView
import com.cydetro.ralnerix.R
import com.cydetro.common.LifecycleViewGroup

@SuppressLint("ViewConstructor")
class CelebrityTestResultContainer(context: Context) : LifecycleViewGroup(context) {

  /**
   * This is resolved lazily, so the context must be a ComponentActivity by the time the view model
   * is first read, or the cast fails.
   */
  private val viewModel by (this.context as ComponentActivity).viewModels<CelebrityTestViewModel>()

  /**
   * Given wrap-content margin params and a 22 dp top margin, then added to this group directly; it
   * is laid out first.
   */
  private val labelLayout = CelebrityTestResultLabelLayout(context).apply {
    layoutParams = ViewGroup.MarginLayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    margin(top = dp(22))
    this@CelebrityTestResultContainer.addView(this)
  }

  private val titleView = textView {
    margin(
      left = dp(16),
      top = dp(32),
      right = dp(16)
    )
    textSize = 32F
    gravity = Gravity.CENTER
    setTextColor(color(2131100521))
    textStyle(600)
    setText(R.string.celebrity_test_your_top_matches)
  }

  private val adapter = ArtistGridAdapter()

  private val recyclerView = recyclerView(
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
  ) {
    margin(top = dp(32))
    // With two columns, the four artists kept in onReady fill two rows.
    layoutManager = GridLayoutManager(context, 2)
    this.adapter = this@CelebrityTestResultContainer.adapter
  }

  private val subtitleView = textView {
    margin(
      left = dp(16),
      top = dp(42),
      right = dp(16),
    )
    text = context.getString(R.string.celebrity_test_results_subtitle)
    textSize = 12F
    gravity = Gravity.CENTER
    textStyle(400)
    setTextColor(color(R.color.colorTextThird))
  }

  private val footerImage = imageView {
    setImageResource(R.drawable.ic_celebrity_test_result_tips)
  }

  override fun onReady() {
    viewModel.resultsLiveData.observe(this) {
      // A null result or null artist list leaves the adapter as it was. Fewer than four artists
      // pass through unchanged, and longer lists are cut to the first four.
      val items = it?.artists?.take(4)
      if (items != null) {
        adapter.update(items)
      }
    }
  }


  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    for (child in children) {
      measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
    }
    // This sums every child's measured height plus margins. For example, 600 px under an
    // UNSPECIFIED spec resolves to 600, and then dp(70) is added on top.
    val childHeight = children.sumOf { it.measuredHeightWithMargins }
    val height = resolveSize(childHeight, heightMeasureSpec)
    setMeasuredDimension(
      widthMeasureSpec,
      dp(70) + height
    )
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    // Each top is the previous child's bottom plus this child's top margin, so moving a call would
    // read a bottom from an earlier pass.
    place(0, labelLayout.marginTop, 1, labelLayout)
    place(0, labelLayout.bottom + titleView.marginTop, 1, titleView)
    place(0, titleView.bottom + recyclerView.marginTop, 1, recyclerView)
    // Only the subtitle is shifted right, by its 16 dp left margin; the other children start at x
    // = 0.
    place(subtitleView.marginLeft, recyclerView.bottom + subtitleView.marginTop, 1, subtitleView)
    place(0, subtitleView.bottom + footerImage.marginTop, 1, footerImage)
  }

}
