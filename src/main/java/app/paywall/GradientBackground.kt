/*
 * Drawable that fills its bounds with a top-to-bottom linear gradient. The shader is rebuilt on
 * every bounds change, so the paint has no gradient until bounds are first set. Alpha and color
 * filter calls are ignored.
 */
package app.paywall

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable

class GradientBackground(
    private val colors: IntArray,
    private val positions: FloatArray
) : Drawable() {
    private val paint = Paint()
    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, paint)
    }

    override fun setAlpha(alpha: Int) = Unit
    override fun setColorFilter(colorFilter: ColorFilter?) = Unit


    override fun getOpacity() = PixelFormat.TRANSLUCENT


    /**
     * Both x values are 0, so the color varies only vertically. colors and positions must be the
     * same length for LinearGradient, and CLAMP repeats the end colors outside the bounds.
     */
    override fun onBoundsChange(bounds: Rect) {
        val top = bounds.top.toFloat()
        val bottom = bounds.bottom.toFloat()

        paint.shader = LinearGradient(
            0f, top, 0f, bottom, colors, positions, Shader.TileMode.CLAMP
        )
    }
}
