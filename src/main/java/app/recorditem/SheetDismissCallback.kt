package app.recorditem

import android.app.Dialog

/**
 * A dialog content's dismiss callback that closes the dialog holding it.
 */
class SheetDismissCallback(private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
