/*
 * Handles the continue click on AvatarNameView. It logs an event and copies the chosen avatar URI
 * and the name text into the shared view model. When the balance is zero or below, it sends the
 * user to purchase or a pay guide; otherwise it starts an upload.
 */
package app.custom.voice

import android.content.Context
import android.content.Intent
import app.analytics.logEvent
import app.billing.BillingUtils
import app.util.openPayGuide
import com.cydetro.ralnerix.ui.custom.ZenvoNixActivity
import com.cydetro.ralnerix.ui.purchase.PurchaseActivity

class ContinueClickHandler(
    private val page: AvatarNameView,
    private val context: Context?) : (() -> Unit) {
    override fun invoke() {
        logEvent("myVoice_customizeNamePage_continue_click")
        page.viewModel.apply {
            // Copied before the balance check, so both branches see the current inputs.
            avatarUri = page.avatarUri
            modelName = page.nameEditText.text.toString()
            // A zero or negative balance goes to purchase, and nothing happens unless the context
            // is a ZenvoNixActivity.
            if (balance <= 0) {
                (context as? ZenvoNixActivity)?.apply {
                    if (BillingUtils.shouldOpenPurchasePage()) {
                        purchaseLauncher.launch(Intent(this, PurchaseActivity::class.java))
                    } else {
                        openPayGuide(this, "ZenvoNix", pasteLauncher)
                    }
                }
            }
            else upload(false)
        }
    }
}
