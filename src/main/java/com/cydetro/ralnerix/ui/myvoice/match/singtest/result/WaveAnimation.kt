package com.cydetro.ralnerix.ui.myvoice.match.singtest.result

import com.cydetro.ralnerix.ui.myvoice.match.singtest.WaveAnimationView

/**
 * Moves the wave on by one bar: the oldest bar leaves on the left and a bar [targetScale] times the
 * starting height comes in on the right.
 */
fun WaveAnimationView.animateWave(targetScale: Float) {
    currentBarHeight = maxBarHeight * targetScale
    barHeights.removeFirst()
    barHeights.addLast(currentBarHeight)
    invalidate()
}
