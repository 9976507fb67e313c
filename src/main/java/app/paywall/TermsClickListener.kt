/*
 * Click handler that opens the legal page with document type 1 and logs no analytics event.
 */
package app.paywall

import android.content.Context
import android.view.View
import app.legal.LegalPages

class TermsClickListener(private val context: Context) : (View) -> Unit {
    override fun invoke(view: View) {
        LegalPages.open(context, docType = 1)
    }
}
