package app

import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Robolectric's window manager never tells a window that the app is visible, as a device's does once an activity or a
 * dialog is on screen, so views that start on onWindowVisibilityChanged(VISIBLE) (app.ui.LifecycleViewGroup) would
 * never start. [show] tells every window that it is shown; call it once a screen or a dialog is open.
 */
object HostWindows {
    fun show() {
        val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
        ReflectionHelpers.getField<List<Any>>(global, "mRoots").toList().forEach {
            ReflectionHelpers.callInstanceMethod<Any>(it, "dispatchAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        }
    }
}
