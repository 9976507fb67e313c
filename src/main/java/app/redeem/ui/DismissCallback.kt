package app.redeem.ui

import android.app.Dialog

/**
 * Closes the dialog that hosts the redeem layout.
 */
class DismissCallback(private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
