package dialog

/** The loading dialog, under the name the copyright form imports. */
typealias LoadingDialog = app.dialog.LoadingDialog
