/*
 * Hosts the custom voice upload flow in a ContainerLayout that shows one child at a time. The view
 * model's guideStep value picks that child: the EDIT step shows a new AvatarNameView, and every
 * other step shows the shared picker panel. Result launchers are registered as fields, each with a
 * ResultHandler given its own integer. A picked audio file goes through pickAudioFile, which
 * checks its size, copies it into the audio cache behind a loading dialog and then refreshes the
 * picker. What Back does depends on which child is showing.
 */
package com.cydetro.singwake.custom

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.viewModels
import androidx.core.view.children
import app.analytics.Analytics
import app.audio.AudioCache
import app.ui.base.ContainerLayout
import app.ui.base.showDialog as show
import com.cydetro.common.ToastUtils
import com.cydetro.singwake.R
import app.zenvonix.AvatarNameView
import app.zenvonix.ResultHandler
import app.zenvonix.UploadPanelView
import app.dialog.LoadingDialog
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.result.contract.ActivityResultContracts.TakePicture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.FocusClearWindowCallback
import app.ui.ViewDecorUtils.enableEdgeToEdge
import app.util.copyUriToCache
import app.util.getFileSize
import app.util.lockPortraitIfPhone
import voice.ConfirmDialogView
import app.custom.voice.ZenvoNixViewModel
import voice.UploadStep

class ZenvoNixActivity : ComponentActivity() {
    companion object {
    }

    val viewModel: ZenvoNixViewModel by viewModels()

    /** The same view model, under the name the upload views use. */
    val voiceViewModel get() = viewModel
    /**
     * The lazy delegate creates one UploadPanelView on first use, and the step observer reuses it
     * for every non-EDIT step.
     */
    val pickerView = lazy { UploadPanelView(this) }

    /**
     * This is assigned in onCreate, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var layout: ContainerLayout

    private var loadingDialog: LoadingDialog? = null

    /**
     * The Activity Result API requires registration before the activity is started, so these are
     * field initialisers; each handler gets a different integer from 0 to 6.
     */
    val pickFileLauncher =
        registerForActivityResult(StartActivityForResult(), ResultHandler(this, 1))
    val recordLauncher =
        registerForActivityResult(StartActivityForResult(), ResultHandler(this, 0))
    val shareLauncher =
        registerForActivityResult(StartActivityForResult(), ResultHandler(this, 2))
    val cropLauncher =
        registerForActivityResult(StartActivityForResult(), ResultHandler(this, 3))
    val cameraLauncher =
        registerForActivityResult(PickVisualMedia(), ResultHandler(this, 4))
    val takePictureLauncher =
        registerForActivityResult(TakePicture(), ResultHandler(this, 5))
    val permissionLauncher =
        registerForActivityResult(RequestPermission(), ResultHandler(this, 6))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = window.callback
        // The type check stops an already-wrapped callback from being wrapped again, and `!!`
        // throws if the window has no callback.
        if (callback !is FocusClearWindowCallback) {
            window.callback = FocusClearWindowCallback(this, callback!!)
        }
        lockPortraitIfPhone(this)
        enableEdgeToEdge(31)
        layout = ContainerLayout(this)
        layout.setSingleChild(UploadPanelView(this))
        setContentView(layout)
        loadingDialog = LoadingDialog(this).apply {
            setMessage(R.string.cover_creating)
        }
        // The callback is bound to this activity's lifecycle, so it is removed when the activity
        // is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val child = layout.children.firstOrNull()
                // Back from the edit view sets a step instead of finishing: PASTE when fromYoutube
                // is set, otherwise GUIDE. The observer then swaps the picker back in.
                if (child is AvatarNameView) {
                    if (viewModel.fromYoutube) {
                        viewModel.fromYoutube = true
                        viewModel.guideStep.value = UploadStep.PASTE
                    } else {
                        viewModel.guideStep.value = UploadStep.GUIDE
                    }
                } else if (child is UploadPanelView && AudioCache.getCachedFiles().isNotEmpty()) {
                    ConfirmDialogView(this@ZenvoNixActivity).apply {
                        val colors = context.resources.getIntArray(R.array.dialog_wr_red)
                        setBtnColors(colors)
                    }.show()
                } else {
                    finish()
                }
            }
        })
        Analytics.logEvent("myVoice_uploadPage_show")
        // Any step other than EDIT shows the reused pickerView.
        viewModel.guideStep.observe(this) { step ->
            when (step) {
                UploadStep.EDIT -> layout.setSingleChild(AvatarNameView(this))
                else -> layout.setSingleChild(pickerView.value)
            }
        }
    }

    /**
     * This returns silently when the result has no data intent or no URI. UI work switches to
     * Main, and the copy runs on the caller's dispatcher.
     */
    suspend fun pickAudioFile(activityResult: ActivityResult) {
        val intent = activityResult.data ?: return
        val uri = intent.data ?: return
        val originalSize = uri.getFileSize()
        // Files above 45 MB are rejected with a toast
        if (originalSize > 45 * 1000 * 1000) {
            val expectedSize = String.format("%dMB", 45)
            // For example, a 52,300,000-byte file exceeds 45,000,000 and is shown as "52.30MB".
            // The format uses the default locale, so the decimal separator can vary.
            val currentSize = String.format("%.2fMB", originalSize / 1000000f)
            val msg = getString(R.string.custom_voice_file_over_size, expectedSize, currentSize, expectedSize)
            withContext(Dispatchers.Main) {
                ToastUtils.show(msg)
            }
            return
        }
        withContext(Dispatchers.Main) {
            loadingDialog?.show()
        }
        val cacheFile = AudioCache.getCacheDir()
        uri.copyUriToCache("audio", cacheFile)
        withContext(Dispatchers.Main) {
            // The dialog is dismissed before refreshSize so the panel shows the size of the newly
            // cached file.
            loadingDialog?.dismissNow()
            pickerView.value.refreshSize()
        }
    }

    /**
     * The picked file's result, as the result handler hands it over.
     */
    suspend fun processUploadedFile(result: ActivityResult, activity: ZenvoNixActivity) = activity.pickAudioFile(result)
}
