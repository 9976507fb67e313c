package com.cydetro.ralnerix.ui.purchase

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * The purchase screen's back arrow: it closes the screen.
 */
class BackClickListener(private val context: Context) : (View) -> Unit {
    override fun invoke(view: View) {
        (context as? Activity)?.finish()
    }
}
