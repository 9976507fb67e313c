/*
 * Returns the activity's default ViewModel factory on every call, for places that expect a
 * function producing a factory.
 */
package com.cydetro.ralnerix.ui.separation.play.export

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryGetter(val it: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return it.defaultViewModelProviderFactory
    }
}
