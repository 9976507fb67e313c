package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.text.style.ReplacementSpan

class GradientTextSpan(
    private val shader: Shader,
    private val typeface: Typeface,
    private val textSize: Float
) : ReplacementSpan() {

	/**
	 * The span's text size and typeface are set on a copy of the paint so the reported width matches
	 * the size and typeface used when drawing.
	 */
	override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
		val measurePaint = Paint(paint).apply {
			textSize = this@GradientTextSpan.textSize
			typeface = this@GradientTextSpan.typeface
		}
		return Math.round(measurePaint.measureText(text, start, end))
	}

	override fun draw(
		canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int,
		paint: Paint
	) {
		// This draws with a copy, so the shader, size and typeface don't leak into the rest of the
		// text that shares this paint.
		canvas.drawText(text, start, end, x, y.toFloat(), Paint(paint).apply {
			this.shader = this@GradientTextSpan.shader
			textSize = this@GradientTextSpan.textSize
			typeface = this@GradientTextSpan.typeface
		})
	}
}
