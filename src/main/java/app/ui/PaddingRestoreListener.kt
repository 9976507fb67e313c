/*
 * Swaps a view's top and bottom padding while attached and restores the Rect's padding on detach;
 * left and right always come from the Rect.
 */
package app.ui

import android.graphics.Rect
import android.view.View

class PaddingRestoreListener(private val view: View, private val rect: Rect, private val top: Int, private val bottom: Int) :
    View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        this.view.setPadding(rect.left, top, rect.right, bottom)
    }

    override fun onViewDetachedFromWindow(view: View) {
        this.view.setPadding(rect.left, rect.top, rect.right, rect.bottom)
    }
}
