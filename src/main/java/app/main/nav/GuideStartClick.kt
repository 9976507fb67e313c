/*
 * Handles the welcome page start tap. When the context is a MainActivity, it updates the nav VIP
 * date and opens the pay guide. Every tap then initializes stats and DeviceInfo, reports the
 * install once, and runs the payment check with the device identifier.
 */
package app.main.nav

import app.analytics.Analytics
import android.content.Context
import android.view.View
import app.ralnerix.api.ApiServices
import com.cydetro.ralnerix.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import app.core.BaseApplication
import app.payment.VipManager
import app.facebook.LaunchReporter
import app.ui.DeviceInfo
import app.util.AppConfig
import app.util.openPayGuide
import app.util.updateNavVipDate

class GuideStartClick(
        private val context: Context,
        private val view: WelcomeView
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        // The safe cast means any other context skips the pay guide but still runs the setup
        // below.
        val mainActivity = context as? MainActivity
        if (mainActivity != null) {
            updateNavVipDate()
            openPayGuide(mainActivity, trackStr = "NewUserGuide",
                    safeActivityResultLauncher = mainActivity.cropLauncher
            )
        }
        BaseApplication.getInstance().initStats()
        DeviceInfo.initialize(BaseApplication.getInstance())

        // 首次安装打点
        if (!MMKV.defaultMMKV().decodeBool("has_install")) {
            Analytics.logEvent("app_install")
            LaunchReporter.reportLaunch("ACTIVATION", null)
            // The flag is set after reporting, so the install events fire only while it is unset.
            MMKV.defaultMMKV().putBoolean("has_install", true)
        }
        // Reads DeviceInfo.imei only after DeviceInfo.initialize above has run.
        VipManager.checkAliPayment(ApiServices.payApi, AppConfig.appIdentifier, DeviceInfo.imei)
    }
}
