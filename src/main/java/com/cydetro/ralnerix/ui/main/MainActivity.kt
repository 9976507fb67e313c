package com.cydetro.ralnerix.ui.main

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import billing.BillingUtils
import com.tencent.mmkv.MMKV
import app.core.UiProvider
import app.ui.main.MainViewModel
import java.io.File
import kotlinx.coroutines.launch
import app.payment.VipManager
import ui.enableEdgeToEdge
import ui.launchInViewModelScope
import app.util.AppConfig
import util.lockPortraitIfPhone
import util.openPayGuide
import util.updateNavVipDate
import voice.VoiceViewModel

class MainActivity : ComponentActivity() {

    companion object {
        /**
         * Kept in the companion so it outlives activity recreation, so the pay guide opens at most
         * once per process.
         */
        var splashShown = false
    }

    private val coverViewModel by viewModels<MainViewModel>()
    private val voiceViewModel by viewModels<VoiceViewModel>()
    /**
     * Launchers must be registered before the activity starts, so they are set up as field
     * initializers.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    private val pickFileLauncher = registerForActivityResult(StartActivityForResult()) {
        // A cancelled pick returns no URI, so nothing happens.
        val uri = it.data?.data ?: return@registerForActivityResult
        lifecycleScope.launch {
            pickFileCoroutine(uri)
        }
    }

    private val zenvoNixLauncher = registerForActivityResult(StartActivityForResult()) {
        lifecycleScope.launch {
            zenvoNixLaunchCoroutine()
        }
    }
    private val trimLauncher = registerForActivityResult(StartActivityForResult()) {
        val path = it.data?.getStringExtra("trimmed_file_path") ?: return@registerForActivityResult
        coverViewModel.selectAudioFile(this, File(path))
        // The same trimmed file goes to both view models.
        voiceViewModel.selectCustomCoverAudio(File(path))
    }
    private val exportLauncher = registerForActivityResult(StartActivityForResult()) {
        // Export, save and share all call releaseReportAndPlay whatever the result code.
        coverViewModel.releaseReportAndPlay()
    }

    private val saveLauncher = registerForActivityResult(StartActivityForResult()) {
        coverViewModel.releaseReportAndPlay()
    }

    private val shareLauncher = registerForActivityResult(StartActivityForResult()) {
        coverViewModel.releaseReportAndPlay()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        // decodeBool returns false when the key is absent, so a fresh install counts as a first
        // launch.
        val isFirstLaunch = !MMKV.defaultMMKV().decodeBool("show_guide")

        enableEdgeToEdge(15)
        if (isFirstLaunch) {
            setContentView(UiProvider.createStartGuide(this))
        } else {
            setContentView(UiProvider.createShortMainUi(this))
        }
        showSplash(isFirstLaunch)

        // The flag lives on the ViewModel, so a rotation does not reload the voices.
        if (!voiceViewModel.initialized) {
            voiceViewModel.initialized = true
            voiceViewModel.launchInViewModelScope {
                voiceViewModel.initializeVoices()
            }
        }
    }

    private fun showSplash(isFirstLaunch: Boolean) {
        if (AppConfig.isProdEnv && isFirstLaunch) {
            return
        }
        // Runs on every status emission. splashShown stops repeats, and in production
        // updateNavVipDate must also return true.
        val check = { isPurchased: Boolean ->

            if (!splashShown && !isFirstLaunch && !isPurchased && (!AppConfig.isProdEnv || updateNavVipDate())) {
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

}
