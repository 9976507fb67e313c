/*
 * Abstract application base that, when the process is created, publishes itself as a static
 * singleton, initializes MMKV storage, configures and starts the stats pipeline, and registers an
 * observer that sets up billing on every process start. Subclasses supply the product, version,
 * channel and view provider. The stats setup builds two reporters with separate parameter maps,
 * fixes the first vendor and the user identity from the preference store, and hands the config to
 * the dispatcher before the first event is logged. A separate callback object stores first-launch
 * attribution fields in MMKV.
 */
package app.core

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics.Analytics
import app.analytics.PackageInfoUtils
import app.audio.AudioCache
import app.billing.BillingErrorCallback
import app.billing.BillingHelper
import app.billing.BillingSuccessCallback
import app.facebook.EventDispatcher
import app.facebook.FacebookEvent
import app.facebook.FingerprintWebView
import app.listener.BillingErrorFactory
import app.purchase.BillingClientHolder
import app.purchase.PurchaseConfig
import app.stats.IdleStatsHandler
import app.stats.StatsConfig
import app.stats.StatsDispatcher
import app.stats.StatsEvents
import app.stats.server.StatsReporter
import app.stats.store.PreferenceStore
import app.ui.DeviceInfo
import app.ui.base.BaseDialog
import app.ui.putIfNotNull
import app.util.AppConfig
import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import com.cydetro.ralnerix.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import java.net.URLEncoder
import kotlin.jvm.functions.Function1

abstract class BaseApplication : Application() {

    abstract fun getProduct(): String
    abstract fun getVersionCode(): Int
    abstract fun getChannel(): String


    companion object {
        /**
         * Set in onCreate before any other step; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: BaseApplication

        /**
         * The same application as [app], under the name some callers read.
         */
        val instance: BaseApplication
            @JvmName("instance") get() = app

        /**
         * The same application as [app], for callers that call a getter.
         */
        @JvmStatic
        fun getInstance(): BaseApplication = app
    }

    /**
     * Builds a billing client with a fixed config and error factory, then queries existing
     * purchases asynchronously, with both callbacks bound to that same client. AppStartObserver
     * calls this, so a new client is built each time the process reaches the started state.
     */
    open fun setupBilling() {
        val purchaseConfig = PurchaseConfig(true, false)
        BillingClientHolder.BillingClientBuilder(this)
            .setPurchaseConfig(purchaseConfig)
            .setBillingErrorFactory(BillingErrorFactory(7))
            .build()
            .also {
                BillingHelper.queryPurchasesAsync(it, BillingSuccessCallback(it), BillingErrorCallback(it))
            }
    }

    /**
     * The subclass supplies the views.
     */
    abstract fun getViewProvider(): UiProvider

    fun initStats() {
        // In production, stats start only once "show_guide" is stored as true; an absent key reads
        // as false, so a fresh install skips the whole setup.
        if (AppConfig.isProdEnv) {
            if (MMKV.defaultMMKV().decodeBool("show_guide").not()) return
        }

        val product = getProduct()

        val statsParams = HashMap<String, Any>()
        statsParams["product"] = product
        statsParams["category"] = "android"
        // Takes the stored "appsflyer_id", or the device IMEI when that key is absent.
        statsParams.putIfNotNull("afid", MMKV.defaultMMKV().getString("appsflyer_id", DeviceInfo.imei))
        var legacyStatsParams = HashMap<String, Any>()
        with(legacyStatsParams) {
            put("vendor", "tecent")
            put("deviceid", DeviceInfo.imei)
            put("mid", URLEncoder.encode(Build.VERSION.RELEASE))
            put("keyfrom", "$product.${PackageInfoUtils.getVersion(this@BaseApplication)}.android")
            put("product", product)
            put("model", DeviceInfo.getSafeDeviceModel())
        }
        val statsReporter = StatsReporter("https://dict.appvendor.example/monitor/api-monitor").apply {
            enable()
            setCustomData(legacyStatsParams)
        }

        // The main params go to the builder's default reporter and the legacy reporter is added
        // under its own key, so each server receives its own parameter set.
        val builder = StatsConfig.StatsConfigBuilder(this).apply {
            (statsReporterCollection["com.youdao.logstats.default_server"] as StatsReporter).setCustomData(statsParams)
            statsReporterCollection["legacy_server"] = statsReporter
            if (!TextUtils.isEmpty(product)) {
                appSource = product
            }
            if (!TextUtils.isEmpty("tecent")) {
                uaChannel = "tecent"
            }
            // Values are in milliseconds: 30 000 between sends and 60 000 in total.
            waitSendTimeInterval = 30 * 1000
            waitSendTimeTotal =  60 * 1000
            val preStore = PreferenceStore.getInstance()
            firstVendor = preStore.getString("YDSTATS_FIRST_VENDOR")
            // The first vendor is set only once: it is taken from uaChannel and persisted only
            // when nothing usable is stored. Example: with an empty store and uaChannel "tecent",
            // "tecent" is stored, and later launches keep that stored value.
            if (firstVendor.isNullOrEmpty() || firstVendor == "unknowned") {
                uaChannel?.let {
                    if (!it.isEmpty() && it != "unknowned") {
                        firstVendor = uaChannel
                        preStore.putString("YDSTATS_FIRST_VENDOR", firstVendor)
                    }
                }
            }
        }
        val statsConfig = with(PreferenceStore.getInstance()) {
            builder.build().apply {

                // A missing value, "unknowned" and "null" all become the literal string "null", so
                // the config always gets a non-null user; the user id below follows the same rule.
                var userName = getString("YDSTATS_USERNAME")
                if (userName == null || userName == "unknowned" || userName == "null") {
                    userName = "null"
                }
                user = userName

                var userId = getString("YDSTATS_USERID")
                if (userId == null || userId == "unknowned" || userId == "null") {
                    userId = "null"
                }
                setUserId(userId)
            }
        }

        // the international endpoint replaces the default one
        StatsConfig.reportUrl = "https://sdk-log.youdao.com/sdk-log"
        StatsConfig.reportUrl = "https://sdk-log-inter.appvendor.example/sdk-log"
        StatsEvents.clearIdleStats()
        // initStats runs on the main thread from onCreate, so the idle handler joins the main
        // looper's queue after the idle stats are cleared.
        Looper.myQueue().addIdleHandler(IdleStatsHandler())

        // The config and the initialized flag are set before the dispatcher is fetched and before
        // the first event is logged.
        StatsDispatcher.config = statsConfig
        StatsEvents.initialized = true
        val dispatcher = StatsDispatcher.getInstance()
        // message 10 with an empty bundle goes to the dispatcher's handler
        val message = Message.obtain()
        message.what = 10
        message.data = Bundle()
        dispatcher.handler.sendMessage(message)

        StatsEvents.onEvent("sdk_app_started", null)
    }

    final override fun onCreate() {
        super.onCreate()
        // Assigned first so that the companion accessors work in every later step.
        app = this
        AudioCache.audioDir = app.cacheDir.absolutePath + "/audio/"
        // Must run before initStats, which reads MMKV.
        MMKV.initialize(this)

        initStats()
        Analytics.logEvent("app_did_coollaunch")
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppStartObserver(this))
        // Built only in the test environment; any exception it throws is swallowed so startup
        // continues.
        if (AppConfig.isTestEnv) {
            try {
                FingerprintWebView(this)
            } catch (e : Exception) {}
        }
    }

    object AttributionCallback : Function1<Any?, Unit> {

        override fun invoke(p1: Any?) {
            val attribution = p1 as Map<String?, Any?>?

            val isFirstLaunch = attribution?.get("is_first_launch") as? Boolean
            // Only a real Boolean true is handled; a null map, false or the string "true" does
            // nothing. The source, the campaign and the deep-link sub fields go into MMKV under
            // fixed keys, and then a registration event is sent.
            if (isFirstLaunch == true) {
                val mediaSource = attribution?.get("media_source") as? String
                val campaign = attribution?.get("campaign") as? String
                val fbc = attribution?.get("deep_link_sub1") as? String
                val fbp = attribution?.get("deep_link_sub2") as? String
                val w2aVendor = attribution?.get("deep_link_sub3") as? String
                val ip = attribution?.get("deep_link_sub6") as? String
                val ua = attribution?.get("deep_link_sub7") as? String
                val pixelId = attribution?.get("deep_link_sub8") as? String

                MMKV.defaultMMKV().putString("media_source", mediaSource)
                MMKV.defaultMMKV().putString("campaign", campaign)
                MMKV.defaultMMKV().putString("FBC", fbc)
                MMKV.defaultMMKV().putString("FBP", fbp)
                MMKV.defaultMMKV().putString("w2a_vendor", w2aVendor)
                MMKV.defaultMMKV().putString("pixelId", pixelId)
                MMKV.defaultMMKV().putString("ip", ip)
                MMKV.defaultMMKV().putString("ua", ua)

                EventDispatcher.sendEvent(FacebookEvent("CompleteRegistration"))
            }
        }
    }


}
