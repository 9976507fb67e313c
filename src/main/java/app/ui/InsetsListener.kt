package app.ui

import android.view.View
import android.view.WindowInsets

/**
 * 把窗口 Insets 连同初始 padding 与 margin 交给 block 处理，并原样返回 insets
 */
class InsetsListener(
	val block : InsetsApplier, val initialPadding : InitialPadding, val initialMargin: InitialMargin
) :
	View.OnApplyWindowInsetsListener {
	/**
	 * Insets are returned unchanged. The block receives the initial padding and margin given at
	 * construction, not the view's current values.
	 */
	override fun onApplyWindowInsets(view : View, insets : WindowInsets) : WindowInsets {
		block.invoke(view, insets, initialPadding, initialMargin)
		return insets
	}
}
