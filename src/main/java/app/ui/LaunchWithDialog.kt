package app.ui

import android.app.Dialog
import kotlinx.coroutines.CoroutineScope

suspend inline fun CoroutineScope.launchMainWithDialog(dialog: Dialog, block: suspend CoroutineScope.() -> Unit) {
    dialog.show()
    block()
    // Reached only when block returns normally; an exception or cancellation skips the dismiss.
    dialog.dismiss()
}
