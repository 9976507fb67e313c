/*
 * Base class for the subscription screens, built as a custom ViewGroup. Subclasses expose their
 * own children by overriding the nullable view getters and the animator; the base then drives that
 * animator from window events. The animator starts when the window becomes VISIBLE, pauses when it
 * becomes GONE, and is cancelled on detach, when the pending visibility runnable is also removed.
 * The class also holds the selected product id, SKU slots and two resource strings loaded once at
 * construction.
 */
package com.cydetro.ralnerix.ui.subscription

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import billing.ProductSku
import com.cydetro.ralnerix.R
import tasks.VisibilityRunnable

abstract class AbsVipLayout(context: Context) : ViewGroup(context) {
    var currentProductId: String? = null
    /**
     * Defaults to Int.MAX_VALUE; a subclass may override it with its own backing field.
     */
    open var animatorRepeatCount: Int = Int.MAX_VALUE
    /**
     * These getters default to null, so a subclass overrides only the views it has, and the
     * lifecycle code here reaches them through null-checked calls.
     */
    open val tvRestore: TextView?
        get() = null
    open val btnSubscribe: TextView?
        get() = null
    open val tvRule: TextView?
        get() = null
    open val btnConfirm: TextView?
        get() = null
    open val btnTryFree: TextView?
        get() = null
    open val btnClose: View?
        get() = null
    open val animator: Animator?
        get() = null
    var firstSku: ProductSku? = null
    var secondSku: ProductSku? = null
    var currentSku: ProductSku? = null
    /**
     * Removed from the view's message queue in onDetachedFromWindow, so a post still pending at
     * detach does not run afterwards.
     */
    private val visibilityRunnable = VisibilityRunnable(this, 0)
    val separator: String = context.getString(R.string.separator)
    val comma: String = context.getString(R.string.comma)

    /**
     * Reads btnConfirm when called, so the subclass's button must already exist. The button swings
     * from -1.8° to 1.8° and back to 0° over 200 ms; repeatCount 3 means four runs, about 800 ms
     * in all.
     */
    fun createShakeAnimator(): ObjectAnimator {
        return ObjectAnimator.ofFloat(btnConfirm, "rotation", -1.8f, 1.8f, 0f).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = 3
        }
    }

    /**
     * Final, so a subclass cannot skip cancelling the animator and removing the runnable.
     */
    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        removeCallbacks(visibilityRunnable)
    }

    /**
     * INVISIBLE matches neither branch and leaves the animator as it is.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            View.VISIBLE -> animator?.start()
            View.GONE -> animator?.pause()
        }
    }

    companion object {
        const val ZERO_INDEX = 0
    }
}
