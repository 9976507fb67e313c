/*
 * Draws a rounded fill sized to its bounds, with the current progress as bold white text centred
 * on it. Setting either the progress or the colour redraws it.
 */
package app.library.card

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import app.ui.toPx
import app.ui.toPxInt

/**
 * The progress bar's thumb: a pill in one colour with the progress in percent written on it.
 */
class ProgressThumbDrawable : Drawable() {

    /**
     * The fill is black until setColor is called.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 9.toPx()
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }
    private val rect = RectF()

    /**
     * The value is not clamped, so 150 is drawn as "150%".
     */
    var progress: Int = 0
        set(value) {
            field = value
            invalidateSelf()
        }

    fun setColor(color: Int) {
        fillPaint.color = color
        invalidateSelf()
    }

    override fun getIntrinsicWidth(): Int = 30.toPxInt()

    override fun getIntrinsicHeight(): Int = 16.toPxInt()

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        // Half the height rounds the ends fully: at the 16dp intrinsic height the radius is 8dp.
        val radius = rect.height() / 2
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
        // The text's baseline is placed so the digits sit centred vertically.
        val baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText("$progress%", rect.centerX(), baseline, textPaint)
    }

    /**
     * Alpha reaches both the fill and the text, so the whole thumb fades together.
     */
    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        textPaint.alpha = alpha
    }

    /**
     * Only the fill takes the filter, so the text stays white.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
    }

    /**
     * Reported as translucent because the rounded corners leave transparent pixels.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
