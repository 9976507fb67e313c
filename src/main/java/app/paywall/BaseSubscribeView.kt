/*
 * Abstract paywall container holding the shared price strings, the chosen SKUs and product id, and
 * optional child views that subclasses expose by overriding the open properties. Its window
 * callbacks drive whatever animator a subclass supplies. The animator starts when the window
 * becomes visible, pauses when it is gone, and is cancelled on detach. createRotateAnimator reads
 * btnConfirm at the moment it is called, so a subclass must build that view before calling it.
 */
package app.paywall

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import app.billing.Sku
import app.R

abstract class BaseSubscribeView(context: Context) : ViewGroup(context) {
    companion object {
        private const val DEFAULT_INDEX = 0
    }

    val separator: String = context.getString(R.string.app_subscribe_price_separator)
    val comma: String = context.getString(R.string.app_subscribe_price_comma)

    open val tvRestore: TextView? = null
    open val tvRule: TextView? = null
    open val btnSubscribe: TextView? = null
    open val btnTryFree: TextView? = null
    open val btnConfirm: TextView? = null
    open val btnClose: View? = null
    open val animator: Animator? = null
    /**
     * Subclasses may replace this default; SubscribeLayout starts it at 2.
     */
    open var animatorRepeatCount: Int = Int.MAX_VALUE

    var firstSku: Sku? = null
    var secondSku: Sku? = null
    /**
     * Kept as a field so onDetachedFromWindow can remove this same kind-0 task from the view's
     * queue.
     */
    private val startAnimatorTask: AnimRunnable = AnimRunnable(this, DEFAULT_INDEX)
    var currentProductId: String? = null
    var currentSku: Sku? = null

    fun createRotateAnimator(): ObjectAnimator {
        // Swings rotation from -1.8 through 1.8 back to 0 degrees; repeatCount 3 makes the 200 ms
        // cycle play four times, about 800 ms in all.
        val rotateAnim = ObjectAnimator.ofFloat(btnConfirm, "rotation", -1.8f, 1.8f, 0f)
        rotateAnim.duration = 200
        rotateAnim.interpolator = AccelerateDecelerateInterpolator()
        rotateAnim.repeatCount = 3
        return rotateAnim
    }



    /**
     * Final so no subclass can skip this cleanup, which cancels the animator and drops the queued
     * kind-0 task before the view leaves the window.
     */
    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        removeCallbacks(startAnimatorTask)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Only VISIBLE and GONE are matched; INVISIBLE leaves the animator as it is.
        when (visibility) {
            View.VISIBLE -> {
                animator?.start()
            }

            View.GONE -> {
                animator?.pause()
            }
        }
    }
}
