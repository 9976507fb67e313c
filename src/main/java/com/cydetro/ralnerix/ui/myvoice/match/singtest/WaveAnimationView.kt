/*
 * Draws seven rounded bars side by side in a horizontal row, with the whole group centred in the
 * view. The heights come from barHeights, read left to right on each draw, and every bar starts at
 * maxBarHeight. Each bar is centred vertically, so changing its height makes it grow or shrink
 * evenly above and below the middle.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.cydetro.ralnerix.R
import app.ui.resolveColor as colorOf
import app.ui.dpFloat
import java.util.LinkedList

class WaveAnimationView(context: Context) : View(context) {
    companion object {
        const val defaultValue = 0
    }

    val maxBarHeight = 34.dpFloat
    val barWidth = 30.dpFloat
    val barSpacing = 8.dpFloat
    val barCount = 7
    val gapCount = barCount - 1
    val heightFactor = 3.0f
    /**
     * A radius of half the width makes both ends of each bar fully round.
     */
    val barRadius = barWidth / 2

    var animating = false

    val barHeights = LinkedList<Float>().apply {
        repeat(barCount) {
            add(maxBarHeight)
        }
    }
    val frameDelay = 10L
    val animationDuration = 200L

    val barPaint = Paint().apply {
        color = colorOf(R.color.foreground_light)
        style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 7 × 30dp + 6 × 8dp = 258dp for the whole row.
        val totalWidth = barCount * barWidth + gapCount * barSpacing
        // Half of the spare width goes on each side. This value is negative when the view is
        // narrower than 258dp.
        var startX = (width - totalWidth) / 2
        val centerY = height / 2

        barHeights.forEach { barHeight ->
            val halfHeight = barHeight / 2
            canvas.drawRoundRect(
                startX,
                centerY - halfHeight,
                startX + barWidth,
                centerY + halfHeight,
                barRadius, barRadius,
                barPaint
            )
            startX += barWidth + barSpacing
        }
    }

    var currentBarHeight = maxBarHeight

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Three times the tallest bar, 102dp, leaves room above and below the bars.
        val desiredHeight = (maxBarHeight * heightFactor).toInt()
        val desiredWidth = (barCount * barWidth + gapCount * barSpacing).toInt()
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }
}
