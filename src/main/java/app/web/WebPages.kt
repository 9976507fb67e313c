package app.web

import android.content.Context
import com.cydetro.singwake.R
import com.cydetro.singwake.more.H5Activity

/**
 * The legal pages the pay screens link to, shown in H5Activity as the More tab shows them.
 */
object WebPages {

    /**
     * type 0 opens the privacy policy, any other type the terms of service (the plan's rules).
     */
    fun open(context: Context, type: Int) {
        if (type == 0) {
            H5Activity.start(context, R.string.privacy_policy, R.string.url_privacy_policy)
        } else {
            H5Activity.start(context, R.string.terms_odf_service, R.string.url_terms_of_service)
        }
    }
}
