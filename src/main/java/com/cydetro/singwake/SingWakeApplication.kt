/*
 * Supplies the app's fixed product and channel identity and a UI provider that maps each UI slot
 * to a concrete view class. The application keeps one ViewFactory and hands it out from
 * getViewProvider. Billing setup runs only when the stored guide flag is true; it checks payment
 * and then initialises device info with the application instance.
 */
package com.cydetro.singwake

import android.content.Context
import android.view.View
import app.ralnerix.api.ApiServices
import app.ui.base.BaseDialog
import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import com.cydetro.ralnerix.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import app.ui2.ContentContainerView
import app.core.BaseApplication
import app.core.UiProvider
import app.emptystate.EmptyStateView
import app.home.PreviewCardView
import app.info.InfoView
import app.main.nav.SplashView
import app.payment.VipManager
import app.ui.DeviceInfo
import app.util.AppConfig

class SingWakeApplication : BaseApplication() {

    /**
     * Each create method builds a fresh view for the given context on every call and keeps no
     * state.
     */
    class ViewFactory : UiProvider {
        override fun createWaveformView(context: Context): View {
            return ContentContainerView(context)
        }

        override fun createPlayer(context: Context): BaseDialog {
            return EmptyStateView(context)
        }

        override fun createRecordingView(context: Context): BaseDialog {
            return PreviewCardView(context)
        }

        override fun createMainView(context: MainActivity): View {
            return SplashView(context)
        }

        override fun createRecordView(context: RecordActivity): View {
            return InfoView(context)
        }
    }

    override fun getVersionCode(): Int = 3
    override fun getProduct(): String = "singupcn"
    override fun getChannel(): String = "singupcn"
    /**
     * One factory instance is held for the application's lifetime, so every getViewProvider call
     * returns the same object.
     */
    private val viewFactory = ViewFactory()
    override fun getViewProvider(): UiProvider = viewFactory

    override fun setupBilling() {
        // Nothing is set up until the guide flag has been stored
        if (!MMKV.defaultMMKV().decodeBool("show_guide")) return
        // The payment check receives the pay API, the app identifier and the IMEI value DeviceInfo
        // holds at this point, before the DeviceInfo.initialize call below.
        VipManager.checkAliPayment(
            ApiServices.payApi,
            AppConfig.appIdentifier,
            DeviceInfo.imei,
        )
        DeviceInfo.initialize(BaseApplication.instance)
    }
}
