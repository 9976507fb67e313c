package app.ui

import android.app.Dialog
import kotlinx.coroutines.CoroutineScope

suspend inline fun CoroutineScope.launchMainWithDialog(dialog: Dialog, block: suspend CoroutineScope.() -> Unit) {
    dialog.show()
    try {
        block()
    } finally {
        // Reached whether block returns normally, throws or is cancelled.
        dialog.dismiss()
    }
}
