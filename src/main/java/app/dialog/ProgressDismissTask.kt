package app.dialog

/**
 * Closes the loading dialog at once; posted by callers that have already waited out its minimum
 * display time themselves.
 */
class ProgressDismissTask(private val dialog: LoadingDialog) : Runnable {
    override fun run() {
        dialog.dismissNow()
    }
}
