package app.ui

import android.view.View
import android.view.WindowInsets

/** The padding a view had when [applyInsets] was called. */
data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** The margins a view had when [applyInsets] was called. */
data class InitialMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

typealias InsetsApplier = (View, WindowInsets, InitialPadding, InitialMargin) -> Unit

/** Requests insets once the view is attached, since detached views get no insets dispatched. */
class AttachStateListener : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        v.removeOnAttachStateChangeListener(this)
        v.requestApplyInsets()
    }

    override fun onViewDetachedFromWindow(v: View) {
    }
}
