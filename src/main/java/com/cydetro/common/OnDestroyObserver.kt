/*
 * Runs the supplied action when the observed lifecycle reaches destroy and ignores every other
 * lifecycle event.
 */
package com.cydetro.common

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class OnDestroyObserver(private val onDestroyAction: () -> Unit) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        onDestroyAction()
    }
}
