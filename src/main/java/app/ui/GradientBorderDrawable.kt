/*
 * Draws a wrapped drawable clipped to a rounded rectangle, then strokes a gradient border on top
 * of it. onBoundsChange must run before draw: it grows the wrapped drawable's bounds and rebuilds
 * the stroke shader through createLinearGradient. draw reuses one Path and RectF for both the clip
 * and the border. Alpha and colour filter are applied to both the wrapped drawable and the stroke
 * paint.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable.Orientation
import androidx.annotation.ColorInt
import kotlin.math.ceil

class GradientBorderDrawable(
        private val drawable: Drawable,
        borderWidth: Int = 0,
        private val cornerRadius: Float = 0f,
        @ColorInt borderColor: Int = Color.TRANSPARENT,
        private val colors: IntArray? = null,
        private val orientation: Orientation = Orientation.LEFT_RIGHT
) : Drawable() {

	private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.STROKE
		strokeJoin = Paint.Join.ROUND
		strokeWidth = borderWidth.toFloat()

		// A transparent borderColor leaves the paint's default colour in place.
		if(borderColor != Color.TRANSPARENT) {
			this.color = borderColor
		}
	}

	/**
	 * Rounded up so an odd width still gives a whole offset: width 5 gives 2.5, then 3.0.
	 */
	private val halfStroke = ceil(borderWidth / 2.0)

	private val path = Path()
	private val rect = RectF()


	override fun onBoundsChange(bounds: Rect) {
		val copy = Rect(bounds)
		// A negative inset grows the rect outward; bounds of 100×50 with halfStroke 3 become
		// 106×56, so the drawable's edges sit under the clip.
		copy.inset(-halfStroke.toInt(), -halfStroke.toInt())
		drawable.bounds = copy
		strokePaint.shader = createLinearGradient(RectF(bounds), colors, orientation)
	}

	override fun draw(canvas: Canvas) {
		val outer = cornerRadius
		// The border's radius shrinks by halfStroke so its corners follow the outer curve; radius
		// 12 with halfStroke 3 gives 9.
		val inner = cornerRadius - halfStroke.toInt()

		val saveCount = canvas.save()
		try {
			path.reset()
			rect.set(bounds)
			path.addRoundRect(rect, outer, outer, Path.Direction.CW)
			// The clip stays active for the stroke below, so nothing is drawn outside the outer
			// rounded rect.
			canvas.clipPath(path)
			drawable.draw(canvas)

			path.reset()
			// The stroke is centred on this inset rect, so its outer edge stays at or inside the
			// bounds.
			rect.inset(halfStroke.toFloat(), halfStroke.toFloat())
			path.addRoundRect(rect, inner, inner, Path.Direction.CW)
			canvas.drawPath(path, strokePaint)
		} finally {
			// Running this in finally undoes the clip even if a draw call throws.
			canvas.restoreToCount(saveCount)
		}
	}

	override fun setAlpha(alpha: Int) {
		drawable.alpha = alpha
		strokePaint.alpha = alpha
	}

	override fun setColorFilter(cf: ColorFilter?) {
		drawable.colorFilter = cf
		strokePaint.colorFilter = cf
	}

	// Drawable
	override fun getOpacity() = PixelFormat.TRANSLUCENT
}
