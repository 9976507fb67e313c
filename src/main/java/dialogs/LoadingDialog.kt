package dialogs

/** The loading dialog, under the name the upload form imports. */
typealias LoadingDialog = app.dialog.LoadingDialog
