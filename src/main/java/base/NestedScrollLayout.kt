package base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.NestedScrollingParent3
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/**
 * A layout whose header children scroll away before its list scrolls: scrolling up moves the
 * whole layout until the list's bottom meets this layout's bottom, and scrolling down brings the
 * header back once the list is at its top. Subclasses lay out the children themselves.
 */
abstract class NestedScrollLayout(context: Context) : ViewGroup(context), NestedScrollingParent3 {

    private val parentHelper = NestedScrollingParentHelper(this)

    private var scrollListener: (Int) -> Unit = {}

    /**
     * The list whose scrolling moves the header.
     */
    abstract fun getNestedScrollingChildView(): RecyclerView

    /**
     * Called with each distance the header moves, in pixels; positive is up.
     */
    fun setScrollListener(listener: (dy: Int) -> Unit) {
        scrollListener = listener
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean =
        target == getNestedScrollingChildView() && axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type)
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        parentHelper.onStopNestedScroll(target, type)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val maxScroll = max(0, getNestedScrollingChildView().bottom - height)
        val step = when {
            dy > 0 -> min(dy, maxScroll - scrollY)
            dy < 0 && !target.canScrollVertically(-1) -> max(dy, -scrollY)
            else -> 0
        }
        if (step != 0) {
            scrollBy(0, step)
            consumed[1] = step
            scrollListener(step)
        }
    }

    override fun onNestedScroll(
        target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray
    ) {
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
    }

    override fun getNestedScrollAxes(): Int = parentHelper.nestedScrollAxes
}
