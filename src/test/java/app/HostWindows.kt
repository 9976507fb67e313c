package app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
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

    /**
     * [show], then runs the main looper for [ms] with the frames paused. Robolectric draws a shown dialog or popup
     * window again on every frame, and each frame moves its clock on by itself, so the looper would never be idle
     * while one is open; paused, the frames run only as the [ms] pass.
     */
    fun idleFramesPaused(ms: Long = 200) {
        show()
        ShadowChoreographer.setPaused(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    private val launched = mutableListOf<ActivityController<*>>()

    /** Starts [type] from [intent] (created, started, resumed); [closeLaunched] ends it after the test. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { launched += it }.get()

    /**
     * Ends what [launch] started. Robolectric leaves an activity running after its test, and its tabs would go on
     * watching the data base, which outlives the test, and poll the next test's generations on its server too.
     */
    fun closeLaunched() {
        launched.forEach { it.pause().stop().destroy() }
        launched.clear()
    }

    /** [root] and every view below it. */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()
}
