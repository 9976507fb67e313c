package app.menu

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.util.openMarketListing
import app.util.sendFeedbackEmail
import com.cydetro.singwake.R

/**
 * One row of a menu: a title, an optional icon and what a tap does, run with the tapped view's
 * context as this.
 */
class MenuItem(
    @StringRes val title: Int,
    @DrawableRes val icon: Int = 0,
    val onClick: Context.() -> Unit,
) {

    /** The tap, under the name the upload screen's buttons use. */
    val action get() = onClick

    companion object {
        /** Mails the support address. */
        val firstPreset = MenuItem(R.string.help_item5, R.drawable.ic_help) { sendFeedbackEmail() }

        /** Opens the app's store listing. */
        val secondPreset = MenuItem(R.string.rate_us, R.drawable.ic_star) { openMarketListing() }
    }
}
