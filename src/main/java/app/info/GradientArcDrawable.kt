/*
 * Draws a progress arc that starts at 12 o'clock and extends clockwise by sweepAngle degrees. It
 * is stroked with a top-to-bottom two-colour gradient. The gradient shader is rebuilt in
 * onBoundsChange, so it always spans the current bounds. Alpha and colour filter are forwarded to
 * the shared paint.
 */
package app.info

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import app.ui.toPx

internal class GradientArcDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
        strokeWidth = 4.toPx()
    }

    /**
     * Measured in degrees. Assigning it does not trigger a redraw, so the host must invalidate
     * afterwards.
     */
    var sweepAngle: Float = 0f

    override fun draw(canvas: Canvas) {
        // The oval is inset by the full stroke width on every side, so the stroke, which is
        // centred on the path, stays inside the bounds. For example, with a 12 px stroke in 100 px
        // bounds, the oval spans 12 to 88. The start angle of -90 places the arc's beginning at
        // the top.
        canvas.drawArc(
                bounds.left + paint.strokeWidth,
                bounds.top + paint.strokeWidth,
                bounds.right - paint.strokeWidth,
                bounds.bottom - paint.strokeWidth,
                -90f,
                sweepAngle,
                false,
                paint
        )
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun onBoundsChange(bounds: Rect) {
        // The gradient runs vertically down the centre line from the top edge to the bottom edge.
        // CLAMP repeats the end colours past those edges.
        paint.shader = LinearGradient(
                bounds.centerX().toFloat(),
                bounds.top.toFloat(),
                bounds.centerX().toFloat(),
                bounds.bottom.toFloat(),
                Color.parseColor("#8C5BFF"),
                Color.parseColor("#00FFE0"),
                Shader.TileMode.CLAMP
        )
    }
}
