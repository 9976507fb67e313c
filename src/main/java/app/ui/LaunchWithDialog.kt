package app.ui

import android.app.Dialog
import l7.E_2

suspend inline fun E_2.launchMainWithDialog(dialog: Dialog, block: suspend E_2.() -> Unit) {
    dialog.show()
    block()
    // Reached only when block returns normally; an exception or cancellation skips the dismiss.
    dialog.dismiss()
}
