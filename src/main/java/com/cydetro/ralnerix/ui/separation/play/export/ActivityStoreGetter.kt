/*
 * Yields the activity's ViewModelStore on each call, so ViewModels obtained through it are scoped
 * to that activity.
 */
package com.cydetro.ralnerix.ui.separation.play.export

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityStoreGetter(val it: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return it.viewModelStore
    }
}
