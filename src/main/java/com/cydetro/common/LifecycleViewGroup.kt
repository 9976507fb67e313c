/*
 * Makes a view group its own lifecycle owner, driven by its window events instead of an
 * activity's. Attaching moves it to created and then calls onReady. Window visibility moves it
 * between resumed and stopped. Detaching destroys it. A later attach starts over with a fresh
 * registry.
 */
package com.cydetro.common

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class LifecycleViewGroup(
    context: Context, attrs: AttributeSet? = null,
) : ViewGroup(context, attrs), LifecycleOwner {

    private var lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A destroyed registry is replaced rather than reused, so observers registered before a
        // detach are not carried over to the next attach.
        if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            lifecycleRegistry = LifecycleRegistry(this)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        onReady()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children with margin params are measured with their margins counted; others are measured
        // with plain params.
        children.forEach {
            if (it.layoutParams is MarginLayoutParams) {
                measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
            } else {
                measureChild(it, widthMeasureSpec, heightMeasureSpec)
            }
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Events go up in order, start then resume, and back down in reverse, pause then stop, so
        // observers see the same sequence an activity gives.
        if (visibility == VISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        } else {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
    }

    abstract fun onReady()
}
