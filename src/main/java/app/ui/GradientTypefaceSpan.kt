/*
 * Sets the typeface and text size on the paint, plus a horizontal gradient that spans the measured
 * width of the given text.
 */
package app.ui

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class GradientTypefaceSpan(
	private val colors: IntArray,
	private val textSize: Float,
	private val typeface: Typeface?,
	private val text: String
) : TypefaceSpan(null as String?) {

	override fun updateDrawState(ds: TextPaint) {
		ds.typeface = typeface
		ds.textSize = textSize
		// Measured after typeface and size are set, so the gradient's width matches them; CLAMP
		// repeats the end colours beyond.
		ds.shader = LinearGradient(0f, 0f, ds.measureText(text), 0f, colors, null, Shader.TileMode.CLAMP)
		super.updateDrawState(ds)
	}
}
