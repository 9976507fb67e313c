package app.ui.base

import android.view.View
import app.ui.resolveColor

/**
 * Sets the background of a view to a fixed resource color.
 */
object LightBackgroundSetup : (View) -> Unit {
    /**
     * This is an object because it holds no state and one instance serves every view.
     */
    override fun invoke(view: View) {
        val resolvedColor = view.resolveColor(2131099799)
        view.setBackgroundColor(resolvedColor)
    }
}
