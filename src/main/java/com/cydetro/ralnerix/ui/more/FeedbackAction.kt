package com.cydetro.ralnerix.ui.more

import android.content.Context
import app.util.sendFeedbackEmail

/**
 * The about page's feedback row: opens a mail to the support address.
 */
class FeedbackAction(private val layout: AboutLayout, private val context: Context) : () -> Unit {
    override fun invoke() {
        context.sendFeedbackEmail()
    }
}
