/*
 * Builds a fresh LoadingDialog for the stored context on every call; nothing is cached between
 * calls.
 */
package com.cydetro.ralnerix.ui.separation.play.export

import android.content.Context
import app.dialog.LoadingDialog

class ContextViewFactory(val context: Context) : () -> LoadingDialog {
    override fun invoke(): LoadingDialog {
        return LoadingDialog(context)
    }
}
