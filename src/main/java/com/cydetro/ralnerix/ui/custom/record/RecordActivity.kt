/*
 * Runs the recording screen: onCreate turns on edge-to-edge display, sets the layout, adds a back
 * handler that reads the duration from the shared ProgressViewModel, and releases that view
 * model's recorder when the activity is destroyed. The permission launcher is registered during
 * construction, because the Activity Result API requires registration before the activity starts.
 */
package com.cydetro.ralnerix.ui.custom.record

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import com.cydetro.ralnerix.R
import app.core.UiProvider
import app.ui.base.showDialog as showTypeDialog
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import app.ui.doOnDestroy
import app.ui.ViewDecorUtils.enableEdgeToEdge
import viewmodel.ProgressViewModel
import recording.RecordResultCallback
import app.util.AppConfig
import voice.VoiceDialog

class RecordActivity : ComponentActivity() {

    val viewModel by viewModels<ProgressViewModel>()

    val recordLauncher = registerForActivityResult(RequestPermission(), RecordResultCallback(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(31)
        setContentView(UiProvider.recordLayout(this))
        // Leave at once when nothing was recorded, otherwise ask first
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A duration that has not been set yet counts as 0, so pressing back then closes
                // the screen at once.
                val length = viewModel.duration.value ?: 0L
                // DEFAULT_INDEX is 0, so a value of 1500 opens the dialog and a value of 0
                // finishes the activity.
                if (length <= DEFAULT_INDEX) {
                    finish()
                    return
                }
                VoiceDialog(this@RecordActivity).run {
                    setBtnColors(context.resources.getIntArray(if (AppConfig.isProdEnv) R.array.prod_dialog_buttons else R.array.debug_dialog_buttons))
                    showTypeDialog(3)
                }
            }
        })
        doOnDestroy {
            viewModel.recorder.release()
        }
    }

    private companion object {
        const val DEFAULT_INDEX = 0
    }
}
