/*
 * Sends the offer code to the server and then queries sign info for this app and device, both
 * under the same "singupcn" value. VIP is granted only when both results pass; an exception from
 * either call ends the function and goes to the caller's handler.
 */
package app.redeem.ui

import app.ralnerix.api.ApiServices
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity
import app.payment.VipManager
import app.paywall.PaywallLauncher
import app.ui.DeviceInfo
import app.util.AppConfig
import app.util.DialogUtils

suspend fun redeemCode(code: String, mainActivity: MainActivity) {
    val response = ApiServices.serverApi.redeemOfferCode(code, "singupcn")
    val signInResponse = ApiServices.payApi.querySignInfo(
        AppConfig.appIdentifier,
        DeviceInfo.getOrCreateImei(),
        "singupcn"
    )
    // The sign-info query runs even when redemption has already failed; both checks must pass to
    // count as success.
    if (response.isSuccess() && signInResponse.data?.isValid() == true) {
        DialogUtils.showTimedToast(mainActivity, R.string.redeem_success, 2000L)
        PaywallLauncher.show()
        VipManager.setVip(true)
    } else {
        DialogUtils.showTimedToast(mainActivity, R.string.redeem_error_failed, 2000L)
    }
}
