/*
 * Ties a popup to a lifecycle. On destroy it dismisses the popup, removes the posted dismiss
 * callback from the handler, and then unregisters itself from the owner.
 */
package com.cydetro.ralnerix.util

import android.os.Handler
import android.widget.PopupWindow

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class PopupDismissObserver(
    private val popupWindow: PopupWindow,
    private val handler: Handler,
    private val onDismiss: () -> Unit,
) :
    DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        popupWindow.dismiss()
        handler.removeCallbacks(onDismiss)
        owner.lifecycle.removeObserver(this)
    }
}
