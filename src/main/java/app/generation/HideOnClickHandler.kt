/*
 * Click handler that sets the given ActionBarLayout to GONE, whatever view was clicked.
 */
package app.generation

import android.view.View

class HideOnClickHandler(
    private val layout: ActionBarLayout
) : (View) -> Unit {
    override fun invoke(view: View) {
        layout.visibility = View.GONE
    }
}
