package com.cydetro.ralnerix.ui.more

import android.app.Activity
import android.view.View

/**
 * The about page's back image: closes the screen the page is shown in.
 */
class OpenAboutAction(private val layout: AboutLayout) : (View) -> Unit {
    override fun invoke(view: View) {
        (layout.context as? Activity)?.finish()
    }
}
