/*
 * Draws another drawable clipped to a rounded rectangle of the given radius. The clip path is
 * built only in onBoundsChange, so draw clips with an empty path until bounds are set. Alpha and
 * colour filter are forwarded to the wrapped drawable.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * 圆角裁剪化的Drawable
 *
 */
class RoundedClipDrawable(
    val radius: Float,
    val drawable: Drawable
) : Drawable() {

    private val clipPath = Path()

    override fun draw(canvas : Canvas) {
        // save and restore bracket the clip so it does not affect later drawing on the canvas.
        canvas.save()
        canvas.clipPath(clipPath)
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    // Drawable
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun onBoundsChange(bounds: Rect) {
        drawable.bounds = bounds
        clipPath.reset()
        // The path covers the new bounds exactly, matching the bounds given to the wrapped
        // drawable.
        clipPath.addRoundRect(RectF(bounds), radius, radius, Path.Direction.CW)
    }
}
