package app.menu

import android.content.Context
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.ui.setDebouncedClickListener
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

    /**
     * Shows this item on [view]: its title, its icon at the end, and the tap.
     */
    fun setAsButton(view: TextView) {
        view.setText(title)
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0)
        view.setDebouncedClickListener { onClick(view.context) }
    }

    companion object {
        /** Mails the support address. */
        val firstPreset = MenuItem(R.string.help_item5, R.drawable.ic_help) { sendFeedbackEmail() }

        /** Opens the app's store listing. */
        val secondPreset = MenuItem(R.string.rate_us, R.drawable.ic_star) { openMarketListing() }
    }
}
