/*
 * Click handler that closes the given GeneratingLayout, whatever view was clicked.
 */
package app.generation

import android.view.View

class GeneratingClickListener(
    private val layout: GeneratingLayout,
) : (View) -> Unit {

    override fun invoke(view: View) {
        layout.close()
    }

}
