/*
 * Runs the callback once enough clicks arrive, each less than 500 ms after the previous one.
 */
package app.ui

import android.view.View

class MultiClickListener(private val requiredClicks: Int, private val callback: View.() -> Unit) : View.OnClickListener {
	var lastClickTime: Long = 0
	var clickCount: Int = 0

	override fun onClick(v:View) {
		val clickTime = System.currentTimeMillis()

		// 如果两次点击的间隔小于500ms，增加点击次数
		if(clickTime - lastClickTime < 500) {
			// A slow opening click leaves the count at 0, so with requiredClicks 3 the third quick
			// click reaches 2 and fires.
			clickCount++
			if(clickCount >= (requiredClicks - 1)) {
				callback(v)
				clickCount = 0
			}
		}
		// 如果间隔不小于500ms，重置点击次数
		else {
			clickCount = 0
		}

		lastClickTime = clickTime
	}
}
