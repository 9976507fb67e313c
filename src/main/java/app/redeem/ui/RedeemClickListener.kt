/*
 * Handles a tap on the redeem button. It checks the typed code and stops early for users who are
 * already VIP. Otherwise it runs redeemCode in the main activity's lifecycle scope, with
 * RedeemErrorHandler attached, and closes the dialog at once without waiting for the result.
 */
package app.redeem.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.common.ToastUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import app.payment.VipManager

class RedeemClickListener(
    private val layout: RedeemCodeLayout,
    private val buttonView: TextView
) : (View) -> Unit {

    override fun invoke(view: View) {
        // The code is trimmed, so input made only of spaces counts as empty and the dialog stays
        // open.
        val code = layout.inputField.text?.toString()?.trim()?.toString()
        if (code.isNullOrBlank()) {
            ToastUtils.showToast(buttonView, R.string.redeem_error_empty)
            return
        }
        if (VipManager.isVip()) {
            ToastUtils.showToast(buttonView, R.string.redeem_already_vip)
            layout.dismissCallback()
            return
        }
        // The cast throws ClassCastException if the layout's context is not MainActivity.
        val mainActivity = layout.context as MainActivity
        val handlerKey = CoroutineExceptionHandler.Key
        val exceptionHandler = RedeemErrorHandler(handlerKey, mainActivity)
        val lifecycleScope = mainActivity.lifecycleScope

        lifecycleScope.launch(exceptionHandler) {
            redeemCode(code, mainActivity)
        }
        layout.dismissCallback()
    }
}
