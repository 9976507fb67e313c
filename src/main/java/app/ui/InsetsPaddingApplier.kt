/*
 * Sets a view's padding to its initial padding plus the system-bar insets on the enabled sides,
 * rebuilding all four values on each call so insets never accumulate across passes.
 */
package app.ui

import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat

class InsetsPaddingApplier(
    private val applyLeft: Boolean,
    private val applyTop: Boolean,
    private val applyRight: Boolean,
    private val applyBottom: Boolean,
) : (View, WindowInsets, InitialPadding, InitialMargin) -> Unit {
    override fun invoke(
        view: View,
        insets: WindowInsets,
        padding: InitialPadding,
        margin: InitialMargin
    ) {
        val compat = WindowInsetsCompat.toWindowInsetsCompat(insets)
        val barsInsets = compat.getInsets(WindowInsetsCompat.Type.systemBars())

        // Example: applyBottom true with a 48px navigation bar and initial bottom padding 8 gives
        // bottom padding 56, while disabled sides keep their initial padding.
        val left = if (applyLeft) barsInsets.left else 0
        val top = if (applyTop) barsInsets.top else 0
        val right = if (applyRight) barsInsets.right else 0
        val bottom = if (applyBottom) barsInsets.bottom else 0

        view.setPadding(
            padding.left + left,
            padding.top + top,
            padding.right + right,
            padding.bottom + bottom,
        )
    }
}
