/*
 * Hosts the main screen. onCreate uses a stored MMKV flag to choose between a first-run guide and
 * the short main UI, then sets up the paywall splash and starts voice loading. showVipSplash
 * watches the VIP status in production, or the billing purchase status otherwise, and opens the
 * pay guide when a not-purchased status arrives. Launchers are fields so they register before the
 * activity starts.
 */
package com.cydetro.ralnerix.ui.main

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import app.billing.BillingUtils
import com.tencent.mmkv.MMKV
import app.core.UiProvider
import app.ui.main.ActivityResultHandler
import app.ui.main.MainViewModel
import app.payment.VipManager
import app.ui.ViewDecorUtils.enableEdgeToEdge
import app.ui.launchInViewModelScope
import app.util.AppConfig
import app.util.lockPortraitIfPhone
import app.util.openPayGuide
import app.util.updateNavVipDate
import voice.VoiceViewModel

class MainActivity : ComponentActivity() {

    companion object {
        /**
         * Lives in the companion, so it survives activity recreation and stops the splash pay
         * guide reopening after a rotation.
         */
        var splashShown = false
    }

    /**
     * Renames the generated getter so it does not clash on the JVM with the explicit
     * getCoverViewModel() below.
     */
    @get:JvmName("coverViewModel")
    val coverViewModel by viewModels<MainViewModel>()
    private val voiceViewModel by viewModels<VoiceViewModel>()
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    /**
     * Each launcher hands its result to ActivityResultHandler with its own type.
     */
    val zenvoNixLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 0))
    val cropLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 1))
    val trimLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 2))
    val exportLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 3))
    val saveLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 4))
    val shareLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 5))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone(this)
        // decodeBool returns false for a missing key, so a fresh install counts as a first launch.
        val isFirstLaunch = !MMKV.defaultMMKV().decodeBool("show_guide")

        enableEdgeToEdge(15)
        if (isFirstLaunch) {
            setContentView(UiProvider.createStartGuide(this))
        } else {
            setContentView(UiProvider.createShortMainUi(this))
        }
        showVipSplash(isFirstLaunch)

        // The flag sits on the ViewModel, which outlives configuration changes, so voices load
        // once per ViewModel. It is set before launching, so a recreation during loading starts no
        // second load.
        if (!voiceViewModel.initialized) {
            voiceViewModel.initialized = true
            voiceViewModel.launchInViewModelScope {
                voiceViewModel.initializeVoices()
            }
        }
    }

    fun showVipSplash(isFirstLaunch: Boolean) {
        if (AppConfig.isProdEnv && isFirstLaunch) {
            return
        }
        val check = { isPurchased: Boolean? ->

            if (!splashShown && !isFirstLaunch && isPurchased == false && (!AppConfig.isProdEnv || updateNavVipDate())) {
                openPayGuide("Splash", null)
                splashShown = true
            }
        }
        if (AppConfig.isProdEnv) {
            VipManager.vipStatus.observe(this, check)
        } else {
            BillingUtils.purchaseStatus.observe(this, check)
        }
    }



    fun getCoverViewModel(): MainViewModel {
        return coverViewModel
    }

    /** The bottom sheet (UiProvider slot D). */
    fun showDialog() {
        app.dialog.showDialog(this)
    }

    /** The rate prompt (UiProvider slot C), at most once for the entry key. */
    fun showOnce(entry: String) {
        app.dialog.showOnce(this, entry)
    }

}
