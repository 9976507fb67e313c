/*
 * Holds the fixed, ordered list of menu entries, each built from a string resource, an optional
 * icon and an action to run. Preset items sit at index 0 and index 2. The settings entry opens a
 * dialog, and the redeem entry shows a non-cancelable, rounded dialog around a code entry layout.
 * The remaining entries each open H5Activity with a matching title and URL resource pair.
 */
package com.cydetro.singwake.more

import android.graphics.drawable.GradientDrawable
import app.dialog.showDialog
import app.menu.MenuItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder as PopupDialogBuilder
import app.redeem.ui.DismissCallback
import app.redeem.ui.RedeemCodeLayout
import app.ui.toPx
import com.cydetro.singwake.R

object MoreMenuItems {

    /**
     * Each action runs with a context as its receiver, which it passes on as this to the dialog
     * helpers, the layout and H5Activity.start.
     */
    val items = arrayOf(
        MenuItem.firstPreset,
        MenuItem(
            R.string.label_setting,
            R.drawable.ic_settings
        ) { showDialog(this) },

        MenuItem.secondPreset,

        MenuItem(
                R.string.redeem_code,
                R.drawable.ic_ticket
        ) {
            var layout = RedeemCodeLayout(this)
            var dialog = PopupDialogBuilder(this).apply {
                background = GradientDrawable().apply {
                    cornerRadius = 20.toPx()
                }
                // Back press and outside taps do not close the dialog, so closing it is left to
                // the layout.
                setCancelable(false)
                setView(layout)
            }.create()
            dialog.show()
            // The callback is attached after create() and show() because it needs the built dialog
            // instance.
            layout.dismissCallback = DismissCallback(dialog)
        },

        MenuItem(
                R.string.eula
        ) { H5Activity.start(this, R.string.eula, R.string.url_eula) },

        MenuItem(
                R.string.privacy_policy
        ) { H5Activity.start(this, R.string.privacy_policy, R.string.url_privacy_policy) },

        MenuItem(
                R.string.cookie_policy
        ) { H5Activity.start(this, R.string.cookie_policy, R.string.url_cookie_policy) },

        MenuItem(
                R.string.terms_odf_service
        ) { H5Activity.start(this, R.string.terms_odf_service, R.string.url_terms_of_service) },

        MenuItem(
               R.string.credit_policy
        ) { H5Activity.start(this, R.string.credit_policy, R.string.url_credit_policy) },

        MenuItem(
                R.string.tutorial_camera
        ) { H5Activity.start(this, R.string.tutorial_camera, R.string.url_tutorial_camera) },

        MenuItem(
                R.string.tutorial_prompt
        ) { H5Activity.start(this, R.string.tutorial_prompt, R.string.url_tutorial_prompt) },

    )

}
