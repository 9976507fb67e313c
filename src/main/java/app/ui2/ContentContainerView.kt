/*
 * Lays out a full-size page area with a bottom tab bar beneath it. It swaps the page shown to
 * match the progress index from the MainViewModel held in the activity's store, so the activity
 * and this view share one instance. Pages are built on first use and cached in a three-slot array,
 * so switching back reuses the same view. The observer is registered once the lifecycle is
 * created. Measuring reserves the bar's height before sizing the page area.
 */
package app.ui2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelLazy
import app.home.TagPanel
import app.library.card.CompositionsLayout
import app.main.nav.BottomTabBar
import app.redeem.ui.MainContainerView
import app.ui.LifecycleViewGroup
import app.ui.getHeightWithMargins
import app.ui.layoutStart
import app.ui.main.MainViewModel

class ContentContainerView(context: Context): LifecycleViewGroup(context) {

	private val activity = context as ComponentActivity

	/**
	 * 这是一个复刻 by viewModels() 的产物
	 */
	private val viewModelLazy: ViewModelLazy<MainViewModel> = ViewModelLazy(
		MainViewModel::class,
		{ activity.viewModelStore },
		{ activity.defaultViewModelProviderFactory },
		{ activity.defaultViewModelCreationExtras }
	)

	private val viewModel: MainViewModel get() = viewModelLazy.value

	private val pageViews = arrayOf<View?>(TagPanel(context), null, null)

	private val contentContainer: FrameLayout
	private val bottomBar: BottomTabBar

	init {
		contentContainer = FrameLayout(context).apply {
			layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		}.also { addView(it) }

		bottomBar = BottomTabBar(context).also { addView(it) }
	}

	override fun onLifecycleCreated() {

		// Index 0 reuses the TagPanel made at construction, while 1 and any other index build
		// their page when first selected.
		viewModel.progress.observe(this) { index ->

			val pageView = pageViews[index] ?: when(index) {

				0 -> TagPanel(context)

				1 -> CompositionsLayout(context)

				else -> MainContainerView(context)

			}.also { pageViews[index] = it }

			contentContainer.removeAllViews()
			contentContainer.addView(pageView)

		}

	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

		measureChild(bottomBar, widthMeasureSpec, heightMeasureSpec)

		// The page area gets the full width, but its height is reduced by the bar's height plus
		// margins; for example, 800 px with a 120 px bar leaves 680 px.
		measureChildWithMargins(
			contentContainer,
			widthMeasureSpec, 0,
			heightMeasureSpec, bottomBar.getHeightWithMargins()
		)

		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)

	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

		contentContainer.layoutStart(0, 0)
		bottomBar.layoutStart(0, contentContainer.bottom)

	}
}
