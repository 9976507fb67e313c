/*
 * Draws a fixed ring of eight short, round-capped strokes around the centre of its bounds, each
 * drawn more opaque than the one before. The drawable never animates itself, so a looping spinner
 * depends on the host view rotating it. The paint is set up once in init and reused for every
 * stroke, and only its alpha changes between strokes.
 */
package app.info

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import app.ui.toPx
import kotlin.math.cos
import kotlin.math.sin

internal class DotSpinnerDrawable(
        @ColorInt color: Int
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val dotCount = 8

    private val radius = 12.toPx()

    private val dotLength = 5.toPx()

    init {
        paint.apply {
            style = Paint.Style.STROKE
            setColor(color)
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 4.toPx()
        }
    }

    override fun draw(canvas: Canvas) {
        val centerX = bounds.width().toFloat() / 2
        val centerY = bounds.height().toFloat() / 2

        for (i in 0 until dotCount) {
            // Opacity rises with the index: i = 0 gives 1/8 * 255 = 31, and i = 7 gives 255. This
            // makes the last stroke the solid head of the ring.
            val alpha = ((i + 1).toFloat() / dotCount * 255).toInt()
            paint.alpha = alpha

            // Strokes sit 45 degrees apart, starting at 3 o'clock. Because screen y grows
            // downward, increasing angles run clockwise.
            val angleRad = Math.toRadians((360f / dotCount * i + 0f).toDouble())
            // Each stroke runs radially from 12 dp to 17 dp out from the centre. The round caps
            // stretch it by half the 4 dp stroke width at each end.
            val innerX = centerX + radius * cos(angleRad).toFloat()
            val innerY = centerY + radius * sin(angleRad).toFloat()
            val outerX = centerX + (radius + dotLength) * cos(angleRad).toFloat()
            val outerY = centerY + (radius + dotLength) * sin(angleRad).toFloat()

            canvas.drawLine(innerX, innerY, outerX, outerY, paint)
        }
    }

    override fun setAlpha(alpha: Int) = Unit

    override fun setColorFilter(colorFilter: ColorFilter?) = Unit

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
