/*
 * A ViewGroup that is its own LifecycleOwner, driving a LifecycleRegistry from window attach,
 * detach and window visibility. Attach creates, visibility toggles start/resume and pause/stop,
 * detach destroys; subclasses set up observers in onLifecycleCreated, called after each ON_CREATE.
 */
package app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class LifecycleViewGroup constructor(context: Context, attributeSet: AttributeSet? = null) :
    ViewGroup(context, attributeSet), LifecycleOwner {
    private var registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Recreate the registry once it has been destroyed
        if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            registry = LifecycleRegistry(this)
        }
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        onLifecycleCreated()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureMode: Int) {
        children.forEach {
            if (it.layoutParams is MarginLayoutParams) {
                measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureMode, 0)
            } else {
                measureChild(it, widthMeasureSpec, heightMeasureMode)
            }
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureMode)
    }

    /**
     * Start and resume are sent as a pair, as are pause and stop, so between attach and detach the
     * registry sits only in RESUMED or CREATED.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        } else {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
    }

    abstract fun onLifecycleCreated()
}
