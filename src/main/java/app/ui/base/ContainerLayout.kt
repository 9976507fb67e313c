package app.ui.base

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.ui.layoutAligned
import androidx.core.view.children

/**
 * Container layout base class.
 *
 * Holds a single child view placed at the top-start using its margins.
 **/
open class ContainerLayout(context: Context) : ViewGroup(context) {

    private val viewMap = mutableMapOf<Int, View>()

    /** Sets the single child view if it is not already a child of this layout. */
    fun setSingleChild(view: ViewGroup?) {
        val child = view ?: return
        // Adding a view that is already held here does nothing, and a null view is ignored. Any
        // other child is replaced, so at most one child remains.
        if (indexOfChild(child) != -1) return
        removeAllViews()
        // Add child
        addView(
            child,
            ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    /** Lays out the children at the top-start position using their margins. */
    final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Each child's position comes only from its left and top margins; right and bottom margins
        // are ignored.
        for (child in children) {
            // Children without MarginLayoutParams are placed at 0,0.
            val left = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            val top = (child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            child.layoutAligned(left, top, Gravity.START)
        }
    }

    /** Measures the children and uses the given measure specs as this container's size. */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Set size of child
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        // Set size of this layout
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
