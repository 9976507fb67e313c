/*
 * Hosts a multi-step screen flow for getting a voice audio file and switches screens through the
 * view model's guideStep LiveData. The guideStep observer is the only place that swaps the single
 * child of the container layout, and the back handler and resetToUpload only set guideStep or
 * finish the activity. The file picker copies the chosen audio into AudioCache's directory after a
 * size check and then refreshes the upload view. The other launchers pass their results to
 * ResultCallback.
 */
package com.cydetro.ralnerix.ui.custom

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import app.ui.base.ContainerLayout
import app.ui.base.DialogHelpers
import cache.AudioCache
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import app.dialog.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.analytics.Analytics
import app.ui.ViewDecorUtils.enableEdgeToEdge
import app.util.copyUriToCache
import app.util.getFileSize
import app.util.lockPortraitIfPhone
import app.custom.voice.AvatarNameView
import app.custom.voice.ZenvoNixViewModel
import voice.GuideView
import voice.PasteView
import voice.PromptDialog
import voice.ResultCallback
import voice.ScreenState
import app.custom.voice.StorageQuotaView

class ZenvoNixActivity : ComponentActivity() {
    companion object

    lateinit var layout: ContainerLayout
    val viewModel: ZenvoNixViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        enableEdgeToEdge(31)
        // This GuideView is a separate instance from the lazy guideView, and it stays on screen
        // until guideStep first delivers a value.
        layout = ContainerLayout(this)
        layout.setSingleChild(GuideView(this))
        setContentView(layout)
        loadingDialog = LoadingDialog(this).apply {
            this.setMessage(R.string.txt_analyzing)
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back behaviour depends on the type of the child now shown, so it follows
                // whatever screen the guideStep observer last installed.
                when (layout.children.firstOrNull()) {
                    is GuideView -> {
                        finish()
                    }

                    is StorageQuotaView -> {
                        // Leaving the upload screen while cached audio exists opens a confirmation
                        // dialog first. With an empty cache, it goes straight back to the guide.
                        if (AudioCache.audioFiles().isNotEmpty()) {
                            val quitDialog = PromptDialog(this@ZenvoNixActivity).also {
                                it.setBtnColors(it.context.resources.getIntArray(R.array.theme_red_shades))
                            }
                            DialogHelpers.show(quitDialog, 3)
                        } else {
                            viewModel.guideStep.value = ScreenState.GUIDE
                        }
                    }

                    is AvatarNameView -> {
                        // The edit screen returns to the paste screen when the flow came through
                        // pasting. Otherwise it returns to upload through resetToUpload.
                        if (viewModel.fromYoutube) {
                            viewModel.fromYoutube = true
                            viewModel.guideStep.value = ScreenState.PASTE
                        } else {
                            resetToUpload()
                        }
                    }

                    else -> {
                        viewModel.guideStep.value = ScreenState.GUIDE
                    }
                }
            }
        })
        Analytics.logEvent("myVoice_uploadPage_show")

        // Guide, upload and paste reuse their lazily built views, so their state survives a round
        // trip. EDIT builds a new AvatarNameView on every emission.
        viewModel.guideStep.observe(this) { step ->
            when (step) {
                ScreenState.GUIDE -> {
                    layout.setSingleChild(guideView)
                }

                ScreenState.UPLOAD -> layout.setSingleChild(uploadView)
                ScreenState.PASTE -> layout.setSingleChild(pasteView)
                ScreenState.EDIT -> layout.setSingleChild(AvatarNameView(this))
                else -> {
                    layout.setSingleChild(guideView)
                }
            }
        }
    }

    var loadingDialog: LoadingDialog? = null

    /**
     * Clearing fromYoutube makes a later back press on the edit screen lead to upload, not paste.
     */
    fun resetToUpload() {
        viewModel.fromYoutube = false
        viewModel.guideStep.value = ScreenState.UPLOAD
    }

    /**
     * This is registered as a property initializer, during construction, because the Activity
     * Result API requires registration before the activity is started.
     */
    val pickFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        lifecycleScope.launch {
            // A cancelled pick or a result without a Uri ends the coroutine with no message.
            val uri = result.data?.data ?: return@launch
            val fileSize = uri.getFileSize()
            // The limit uses decimal megabytes. For example, 52,340,000 bytes formats as "52.34MB"
            // and is reported against "45MB", which fills both limit arguments.
            if (fileSize > 45000000L) {
                val maxSize = String.format("%dMB", 45)
                val message = getString(
                    R.string.file_max_file_size_reached,
                    maxSize,
                    String.format("%.2fMB", fileSize / 1000000f),
                    maxSize
                )
                withContext(Dispatchers.Main) {
                    ToastUtils.show(message)
                }
                return@launch
            }
            // The loading dialog covers only the copy. Refreshing the storage info afterwards lets
            // the quota view count the newly cached file.
            withContext(Dispatchers.Main) {
                loadingDialog?.show()
            }
            uri.copyUriToCache("audio", AudioCache.audioDir())
            withContext(Dispatchers.Main) {
                loadingDialog?.dismissNow()
                uploadView.refreshStorageInfo()
            }
        }
    }

    /**
     * Each of these views is built on first use and then kept for later screen switches.
     */
    val guideView: GuideView by lazy { GuideView(this) }

    val uploadView: StorageQuotaView by lazy {
        StorageQuotaView(this)
    }
    val pasteView: PasteView by lazy {
        PasteView(this)
    }

    // Each remaining launcher hands its result to ResultCallback under its own index.
    val recordLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ResultCallback(this, 1)
    )

    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        ResultCallback(this, 2)
    )

    val pasteLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ResultCallback(this, 3)
    )

    val uploadLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ResultCallback(this, 4)
    )
}
