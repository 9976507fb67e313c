/*
 * Click handler that opens web page type 1 with the given context.
 */
package app.paywall

import android.content.Context
import android.view.View
import app.web.WebPages

class RuleClickListener(private val context: Context) : Function1<View, Unit> {
    override fun invoke(it: View) {
        WebPages.open(context, type = 1)
    }
}
