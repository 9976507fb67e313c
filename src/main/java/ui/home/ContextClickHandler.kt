/*
 * Click callback calling openPage with its stored context, ignoring the clicked view.
 */
package ui.home

import android.content.Context
import android.view.View
import app.nav.openPage

class ContextClickHandler(private val context: Context) : (View) -> Unit {
    override fun invoke(v: View) {
        openPage(context)
    }
}
