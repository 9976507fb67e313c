/*
 * Draws a bitmap from the bounds' top-left corner, scaled uniformly to the bounds' width or, with
 * cover, to whichever axis needs the larger scale.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class ScaledBitmapDrawable(
	val bitmap: Bitmap,
	val cover: Boolean = false
) : Drawable() {

	override fun draw(canvas: Canvas) {
		val scale = bounds.width().toFloat() / bitmap.width
		val scale2 = bounds.height().toFloat() / bitmap.height

		canvas.save()
		// For 200×300 bounds and a 100×100 bitmap, scale is 2 and scale2 is 3; cover picks 3,
		// filling the height while the width overflows.
		if(cover && scale < scale2) canvas.scale(scale2, scale2)
		else canvas.scale(scale, scale)
		canvas.drawBitmap(bitmap, 0f, 0f, null)
		canvas.restore()
	}

	override fun setAlpha(alpha: Int) {}

	override fun setColorFilter(colorFilter: ColorFilter?) {}

	// Drawable
	override fun getOpacity() = PixelFormat.TRANSLUCENT
}
