/*
 * Gives generating dialogs a close() that dismisses through notifyDismissed, plus an idle state
 * constant of 0.
 */
package app.generating

import android.content.Context
import app.ui.base.BaseDialog

abstract class BaseGeneratingLayout(context: Context) : BaseDialog(context) {

    /**
     * Closes the sheet.
     */
    fun close() = notifyDismissed()

    companion object {
        const val STATE_IDLE = 0
    }
}
