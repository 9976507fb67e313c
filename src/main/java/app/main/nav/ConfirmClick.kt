/*
 * Runs the dialog's confirm callback on click, then notifies that the dialog was dismissed.
 */
package app.main.nav

import android.view.View

class ConfirmClick(private val view: ConfirmDialogView) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        view.confirmCallback.invoke()
        view.notifyDismissed()
    }
}
