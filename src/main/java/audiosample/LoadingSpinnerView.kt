/*
 * A waiting dialog that spins an image endlessly and shows a label beneath it, with both centered
 * vertically as one block. The rotation starts at construction and is cancelled on detach. On
 * attach it restarts if it is not running, and the parent's background tint is cleared.
 */
package audiosample

import android.animation.ObjectAnimator
import android.content.Context
import app.R
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.children
import androidx.core.view.marginTop
import app.ui.base.BaseDialog
import app.ui.heightWithMargins
import app.ui.imageView
import app.ui.layoutAligned
import app.ui.setMargins
import app.ui.setTextStyle
import app.ui.textView
import app.ui.toPxInt

class LoadingSpinnerView(context: Context) : BaseDialog(context) {
    private val spinner = imageView {
        setImageResource(R.drawable.spacewoman)
    }

    /**
     * One full turn takes 1.5 s, eases in and out within each turn, and restarts from 0 forever.
     */
    private val animation =
        ObjectAnimator.ofFloat(spinner, "rotation", 0f, 360f).apply {
            duration = 1500
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }

    private val label = textView {
        setMargins(top = 42.toPxInt())
        setTextStyle(16f, 2131100524, 900)
        setText(R.string.please_wait)
    }

    init {
        animation.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Cancelling on detach clears isStarted, so a reattached view starts spinning again.
        if (!animation.isStarted) animation.start()

        val parentView = parent as? View ?: return
        // This only applies when the parent is a View. Any other parent skips the tint change.
        parentView.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
    }
    override fun onDetachedFromWindow() {
        animation.cancel()
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Children are stacked and centered vertically as one block
        val totalHeight = children.fold(0) { acc, current -> acc + current.heightWithMargins }
        // For a height of 1000 and children totalling 300, the block starts at 350.
        val startY = (bottom - top - totalHeight) / 2

        spinner.layoutAligned(
            startY = startY
        )

        label.layoutAligned(
            startY = spinner.bottom + label.marginTop
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        // The given specs are passed straight through, so the view takes whatever size its parent
        // offers.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
