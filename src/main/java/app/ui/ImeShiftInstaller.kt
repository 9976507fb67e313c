/*
 * Shifts a window's root view up by the focused field's offset while the soft keyboard is visible.
 * One ImeShiftState per root is kept weakly; the first call installs an insets listener on the
 * root, and each call attaches a focus listener that updates the shared target offset.
 */
package app.ui

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.util.WeakHashMap

/**
 * Installs IME shift behavior to the root view of the given [View].
 *
 */
object ImeShiftInstaller {
    private val stateByRoot = WeakHashMap<View, ImeShiftState>()

    /**
     * Extension function to install IME shift behavior on the root view.
     *
     */
    fun View.installImeShift(shiftPx: Int) {
        val root = this.rootView
        val state = stateByRoot.getOrPut(root) { ImeShiftState() }

        // Later calls on views sharing this root reuse the state and skip re-registering.
        if (!state.installed) {
            state.installed = true
            ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
                state.imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                val offset = state.targetShiftPx
                if (state.imeVisible) v.animate().translationY(-offset.toFloat()).setDuration(180).start()
                else v.animate().translationY(0f).setDuration(180).start()
                insets
            }
            if (root.isAttachedToWindow) root.requestApplyInsets() else root.addOnAttachStateChangeListener(
                AttachStateListener()
            )
        }

        setOnFocusChangeListener(FocusShiftListener(state, shiftPx, root))
    }
}
