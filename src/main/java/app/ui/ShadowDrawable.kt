/*
 * Draws a blurred, gradient-filled shadow around a rounded rectangle, then the wrapped drawable
 * clipped to that rectangle. onBoundsChange must run first: it sets the layer rect, the path, the
 * shader and the shadow layer that draw uses. The shadow is drawn in its own layer so that the
 * shape can be punched out, leaving only the blur outside.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable.Orientation

class ShadowDrawable(
	private val drawable: Drawable,
	private val blurRadius: Float = 0f,
	private val cornerRadius: Float = 0f,
	private val shadowColor: Int = Color.TRANSPARENT,
	private val colors: IntArray? = null,
	private val orientation: Orientation = Orientation.LEFT_RIGHT
) : Drawable() {
	private val shadowPaint = Paint()
	/**
	 * This RectF is the layer area, grown by blurRadius; it is separate from the Drawable's own
	 * bounds.
	 */
	private val bounds = RectF()
	private val clearPaint = Paint().apply {
		style = Paint.Style.FILL
		xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
	}
	private val path = Path()

	override fun draw(canvas: Canvas) {
		// The layer uses the grown rect so blur spreading past the shape is kept, and shadowPaint
		// is applied again when the layer is composited.
		val layer = canvas.saveLayer(bounds, shadowPaint)
		canvas.drawPath(path, shadowPaint)
		// DST_OUT erases the shape's interior from the layer, so only the shadow outside the path
		// remains.
		canvas.drawPath(path, clearPaint)
		canvas.restoreToCount(layer)

		val saveCount = canvas.save()
		try {
			// The drawable is clipped to the same rounded path that the shadow was cut from.
			canvas.clipPath(path)
			drawable.draw(canvas)
		} finally {
			canvas.restoreToCount(saveCount)
		}
	}

	override fun onBoundsChange(bounds: Rect) {
		drawable.bounds = bounds
		this.bounds.set(bounds)
		// Bounds of 100×50 with blurRadius 8 give a 116×66 layer rect.
		this.bounds.inset(-blurRadius, -blurRadius)
		path.reset()
		path.addRoundRect(RectF(bounds), cornerRadius, cornerRadius, Path.Direction.CW)
		shadowPaint.shader = createLinearGradient(RectF(bounds), colors, orientation)
		// A zero offset keeps the shadow centred, spreading the same distance on every side.
		shadowPaint.setShadowLayer(blurRadius, 0.px, 0.px, shadowColor)
	}

	override fun setAlpha(alpha: Int) {
		drawable.alpha = alpha
		shadowPaint.alpha = alpha
	}

	override fun setColorFilter(cf: ColorFilter?) {
		drawable.colorFilter = cf
		shadowPaint.colorFilter = cf
	}

	// Drawable
	override fun getOpacity() = PixelFormat.TRANSLUCENT
}
