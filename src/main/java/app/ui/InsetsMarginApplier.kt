/*
 * Adds system-bar insets to a view's margins on the sides chosen at construction, in the function
 * shape that applyInsets takes. Each call sets every margin to its initial value plus that side's
 * inset, or plus 0 when the side is off, so repeated inset passes do not stack.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat

class InsetsMarginApplier(
    private val applyLeft: Boolean,
    private val applyTop: Boolean,
    private val applyRight: Boolean,
    private val applyBottom: Boolean,
) : (View, WindowInsets, InitialPadding, InitialMargin) -> Unit {
    override fun invoke(
        view: View,
        insets: WindowInsets,
        initialPadding: InitialPadding,
        initialMargin: InitialMargin,
    ) {
        val compat = WindowInsetsCompat.toWindowInsetsCompat(insets)
        val barsInsets = compat.getInsets(WindowInsetsCompat.Type.systemBars())

        val left = if (applyLeft) barsInsets.left else 0
        val top = if (applyTop) barsInsets.top else 0
        val right = if (applyRight) barsInsets.right else 0
        val bottom = if (applyBottom) barsInsets.bottom else 0

        // The cast throws ClassCastException unless the view holds MarginLayoutParams, and
        // reassigning layoutParams requests a new layout.
        view.layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = initialMargin.left + left
            topMargin = initialMargin.top + top
            rightMargin = initialMargin.right + right
            bottomMargin = initialMargin.bottom + bottom
        }
    }
}
