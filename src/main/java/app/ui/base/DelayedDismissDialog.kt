package app.ui.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

/**
 * Minimum duration, in milliseconds, for which the progress dialog remains visible
 * before it is allowed to dismiss.
 */
private const val MIN_DISPLAY_DURATION_MS = 800

/**
 * Dialog showing a [ProgressPanel] that delays hiding until it has been visible
 * for a minimum duration.
 */
open class DelayedDismissDialog(context: Context) : AlertDialog(context) {
    /** Progress panel content view. */
    val progressPanel = ProgressPanel(context)

    /** Timestamp of when the dialog became visible. */
    var lastShownTime = 0L

    /**
     * Sets up the initial view of the dialog.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(progressPanel)
    }

    /**
     * Shows the dialog and records the time it became visible.
     */
    final override fun show() {
        super.show()
        // The time is recorded after super.show(), so the minimum display time counts from when
        // the dialog is showing.
        lastShownTime = System.currentTimeMillis()
    }

    /**
     * Hides the dialog, ensuring that it remains visible
     * for at least MIN_DISPLAY_DURATION_MS milliseconds.
     */
    final override fun dismiss() {
        if (!isShowing) {
            return
        }

        val elapsed = System.currentTimeMillis() - lastShownTime
        // Example: if dismiss is called 300ms after show, the panel waits 500ms; at 800ms or later
        // it is posted with no delay.
        val remaining = (MIN_DISPLAY_DURATION_MS - elapsed).coerceAtLeast(0)
        progressPanel.postDelayed({
            // isShowing is checked again because dismissImmediately or the platform may have
            // closed the dialog during the wait.
            if (isShowing) {
                super.dismiss()
            }
        }, remaining)
    }

    /**
     * Dismisses the dialog immediately.
     */
    fun dismissImmediately() {
        if (!isShowing) {
            return
        }

        super.dismiss()
    }
}
