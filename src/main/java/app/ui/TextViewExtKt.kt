/*
 * TextView and View helpers for a horizontal gradient sized to the text, deferred until layout and
 * reapplied whenever the text changes. The gradient can also be loaded from resource arrays. Other
 * helpers set a vertical gradient, apply text size, weight and colour, and set margins.
 */
package app.ui

import android.annotation.SuppressLint
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.os.Build.VERSION_CODES
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import font.FontWeightCompat

/**
 * 根据已有的Color渐变填充文本
 */
@SuppressLint("NewApi")
@RequiresApi(VERSION_CODES.O)
private fun TextView.applyGradient(colors: IntArray, positions: FloatArray?) {
	// Adds the widths of the left and right compound drawables, each with compoundDrawablePadding.
	var width = 0

	// 检查是否有左侧图标
	if (compoundDrawables[0] != null) {
		// In compoundDrawables, index 0 is the left drawable and index 2 is the right.
		val intrinsicWidth = compoundDrawables[0].intrinsicWidth // 获取左侧图标的实际宽度

		// 加上图标的宽度和间距（compoundDrawablePadding）
		width += intrinsicWidth + compoundDrawablePadding
	}


	// 检查是否有右侧图标
	if (compoundDrawables[2] != null) {
		val intrinsicWidth = compoundDrawables[2].intrinsicWidth // 获取右侧图标的实际宽度

		// 加上图标的宽度和间距（compoundDrawablePadding）
		width += intrinsicWidth + compoundDrawablePadding
	}

	// 获取文本的宽度
	val textWidth = paint.measureText(text.toString())

	// 动态计算渐变的起始点和结束点
	val startX = (this.width - textWidth - width) / 2
	// Width 300, text 100 and drawables 40 give startX (300−100−40)/2 = 80 and an end of 180, so
	// the gradient spans only the centred text.
	val usedWidth = startX + textWidth

	// 创建渐变
	val gradient = LinearGradient(
		startX, 0f, usedWidth, 0f,
		colors, positions, Shader.TileMode.CLAMP
	)
	paint.shader = gradient
}

/**
 * 布局已完成时直接修改tv的渐变颜色，否则等布局完成后再修改；并在文字发生改变的时候再次调用。
 */
@RequiresApi(26)
fun TextView.applyGradientWhenLaidOut(colors: IntArray, positions: FloatArray?) {
	// The view's width is final only when it has been laid out and no new layout is pending.
	if (isLaidOut && !isLayoutRequested) {
		applyGradient(colors, positions)
	} else {
		addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
			override fun onLayoutChange(
				v: View,
				left: Int,
				top: Int,
				right: Int,
				bottom: Int,
				oldLeft: Int,
				oldTop: Int,
				oldRight: Int,
				oldBottom: Int,
			) {
				// The listener removes itself, so the gradient is applied once, after the next
				// layout.
				v.removeOnLayoutChangeListener(this)
				applyGradient(colors, positions)
			}
		})
	}

	// 监听文本变化
	addTextChangedListener(object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
		}

		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
		}

		// The new text is measured again, so the gradient's span follows the text's new width.
		override fun afterTextChanged(s: Editable?) {
			applyGradient(colors, positions) // 文本变化时重新应用渐变
		}
	})
}

/**
 * 根据xml资源来
 */
fun TextView.setGradientFromResources(colorsRes: Int, positionsRes: Int) {
	val colors = context.resources.getIntArray(colorsRes)
	// Positions are stored as integers scaled by 10000, so 5000 becomes 0.5.
	val positions = context.resources.getIntArray(positionsRes).map { it / 10000f }.toFloatArray()
	applyGradientWhenLaidOut(colors, positions)
}

fun TextView.setVerticalGradient(startColor: Int, endColor: Int) {
	// Runs from y=10 down through one line height (descent minus ascent), so only the first line
	// gets the full blend.
	paint.shader = LinearGradient(
		0f, 10f, 0f, paint.descent() - paint.ascent() + 10f, startColor, endColor, Shader.TileMode.CLAMP
	)
}


fun TextView.setTextStyle(textSize: Float, colorAttr: Int, weight: Int) {
	this.textSize = textSize
	setFontWeight(weight)

	val color = resolveColor(colorAttr)
	setTextColor(color)
}

fun TextView.setFontWeight(weight: Int) {
	// Below API 28, only weights 400, 600 and 700 are mapped; any other weight leaves the typeface
	// unchanged.
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
		typeface = FontWeightCompat.create(weight)
	}
	else
		when (weight) {
			400 -> typeface = Typeface.create("sans-serif", Typeface.NORMAL)

			600 -> typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

			700 -> typeface = Typeface.create("sans-serif", Typeface.BOLD)
		}
}

fun View.setMargins(
	left: Int = 0,
	top: Int = 0,
	right: Int = 0,
	bottom: Int = 0
) {
	// Views whose layout params lack margins are left unchanged.
	if (this.layoutParams is ViewGroup.MarginLayoutParams) {
		val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
		layoutParams.setMargins(
			left,
			top,
			right,
			bottom
		)
		// Assigning the params back requests a new layout so the margins take effect.
		this.layoutParams = layoutParams
	}
}
