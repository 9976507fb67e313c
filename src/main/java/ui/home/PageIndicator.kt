/*
 * Draws a centred row of page dots, with the current item shown as a rounded bar in the opaque
 * paint and every other item as a faint circle. The item count comes from customCount when it is
 * non-zero, otherwise from the attached ViewPager2's adapter, and the current item comes from that
 * pager. onMeasure and onDraw compute the same row width, so the measured size fits the drawn row.
 */
package ui.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.ui.toPxInt

class PageIndicator(context: Context) : View(context) {

    private val unselectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#32A1A1A1") }
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#A1A1A1") }

    private val dotSize = 6.toPxInt()
    private val selectedWidth = 6.toPxInt()
    private val dotSpacing = 8.toPxInt()

    var viewPager: ViewPager2? = null
    /**
     * Zero means no override, so onDraw and onMeasure fall back to the adapter's item count.
     */
    var customCount = 0

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        val count = if (customCount != 0) customCount else viewPager?.adapter?.itemCount ?: 0
        val currentItem = viewPager?.currentItem ?: 0
        // Row width is count - 1 dots, one selected bar and count - 1 gaps; with count 3, dotSize
        // 6px, selectedWidth 6px and dotSpacing 8px that is 12 + 6 + 16 = 34, so a 100px-wide view
        // starts at 33.
        var startX = (width - ((dotSize * (count - 1) + selectedWidth) + dotSpacing * (count - 1))) / 2f
        for (i in 0 until count) {
            if (i == currentItem) {
                // The selected dot spans y cy - dotSize/2..cy + dotSize/2, centred on cy like the
                // others, so the two line up at any height.
                canvas.drawRoundRect(startX, cy - dotSize / 2f, startX + selectedWidth, cy + dotSize / 2f, dotSize / 2f, dotSize / 2f, selectedPaint)
                startX += selectedWidth + dotSpacing
            } else {
                // Each circle is centred half a dot to the right of startX, so it fills the same
                // horizontal slot a bar of width dotSize would.
                canvas.drawCircle(startX + dotSize / 2f, cy, dotSize / 2f, unselectedPaint)
                startX += dotSize + dotSpacing
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = if (customCount != 0) customCount else viewPager?.adapter?.itemCount ?: 0
        val w = dotSize * (count - 1) + selectedWidth + dotSpacing * (count - 1)
        val h = dotSize
        val measureWidth = resolveSize(w, widthMeasureSpec)
        val measureHeight = resolveSize(h, heightMeasureSpec)
        setMeasuredDimension(measureWidth, measureHeight)
    }

    /**
     * This only stores the value; it does not call requestLayout or invalidate.
     */
    fun setCustomizeCount(count: Int) {
        customCount = count
    }
}
