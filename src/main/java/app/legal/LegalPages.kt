package app.legal

import android.content.Context
import app.web.WebPages

/**
 * The legal pages under the parameter name the paywall's listeners use; see [WebPages].
 */
object LegalPages {
    fun open(context: Context, docType: Int) = WebPages.open(context, docType)
}
