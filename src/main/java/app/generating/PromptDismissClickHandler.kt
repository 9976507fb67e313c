/*
 * Click handler that dismisses the given notification prompt without any permission request.
 */
package app.generating

import android.view.View

class PromptDismissClickHandler(val owner: NotificationPromptView) : (View) -> Unit {
    override fun invoke(p1: View) {
        owner.notifyDismissed()
    }
}
