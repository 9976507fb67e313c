/*
 * Draws a centred row of dots, one per page, with the dot at the ViewPager2's current page in the
 * active colour. onMeasure and onDraw work out the page count the same way, so the measured width
 * fits the drawn row. The current page is read from the pager each time the view draws.
 */
package com.cydetro.ralnerix.ui.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.ui.dp

class ViewPagerIndicator(context: Context) : View(context) {
    var viewPager: ViewPager2? = null
    private var pageCount = 0

    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#32A1A1A1")
    }
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#A1A1A1")
    }
    private val dotSize = 6.dp
    private val activeDotWidth = 6.dp
    private val dotSpacing = 8.dp

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f

        val currentPage = viewPager?.currentItem ?: 0
        // With no pager and no custom count this is 0, and no dots are drawn.
        val pageCount = pageCount.takeIf { it != 0 } ?: viewPager?.adapter?.itemCount ?: 0
        // With 3 pages, 6dp dots and 8dp gaps this gives 2*6 + 6 + 2*8 = 34dp.
        val totalWidth =
            (pageCount - 1) * dotSize + activeDotWidth + (pageCount - 1) * dotSpacing
        // Half of the leftover width goes on each side, which centres the row.
        var startX = (width - totalWidth) / 2f

        for (i in 0 until pageCount) {
            // The active dot is centred on centerY like the inactive dots, so they line up at any
            // height.
            if (i == currentPage) {
                // Draw active dot
                canvas.drawRoundRect(
                    startX,
                    centerY - dotSize / 2f,
                    startX + activeDotWidth,
                    centerY + dotSize / 2f,
                    dotSize / 2f,
                    dotSize / 2f,
                    activePaint
                )
                startX += activeDotWidth + dotSpacing
            } else {
                // Draw inactive dot
                canvas.drawCircle(
                    startX + dotSize / 2f,
                    centerY,
                    dotSize / 2f,
                    inactivePaint
                )
                // Each dot advances by its own width plus one gap, so the drawn row spans exactly
                // totalWidth and the gap added after the last dot is never used.
                startX += dotSize + dotSpacing
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A non-zero count from setCustomizeCount overrides the adapter count, as in onDraw.
        val pageCount = pageCount.takeIf { it != 0 } ?: viewPager?.adapter?.itemCount ?: 0
        val dotsWidth = (pageCount - 1) * dotSize + activeDotWidth
        val width = dotsWidth + (pageCount - 1) * dotSpacing
        // One dot diameter is the whole requested height, and onDraw centres the dots vertically
        // in whatever height results.
        val height = dotSize

        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    /**
     * Passing 0 falls back to the adapter's item count.
     */
    fun setCustomizeCount(count: Int) {
        pageCount = count
    }
}
