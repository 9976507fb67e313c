package app.util

import android.app.Dialog

/**
 * The copyright dialog's dismiss callback: closes the dialog, then runs what the caller waits for.
 */
class ScrollContainer(private val onDismissed: () -> Unit, private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        onDismissed()
    }
}
