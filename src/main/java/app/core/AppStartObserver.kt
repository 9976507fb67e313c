/*
 * Re-runs the application's billing setup each time the whole process reaches the started state.
 */
package app.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class AppStartObserver(@JvmField val app: BaseApplication) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        app.setupBilling()
    }
}
