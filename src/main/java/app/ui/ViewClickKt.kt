/*
 * Sets a click listener that ignores any click coming within 240 ms of the previous one.
 */
package app.ui

import android.view.View

fun View.setDebouncedClickListener(action: View.() -> Unit) {
	setOnClickListener(object : View.OnClickListener {
		var lastClickTime = 0L // 用于存储上次点击的时间
		override fun onClick(v: View) {
			val currentTime = System.currentTimeMillis()
			// 检查当前时间与上次点击的时间差是否大于240ms
			if (currentTime - lastClickTime > 240L) {
				action(v)
			}
			// Updated even for ignored clicks, so rapid tapping is ignored until a 240 ms pause.
			lastClickTime = currentTime // 更新上次点击的时间
		}
	})
}
