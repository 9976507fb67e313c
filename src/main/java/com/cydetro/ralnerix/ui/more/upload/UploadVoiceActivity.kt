/*
 * Hosts an UploadFormView inside a ScrollView and registers two result launchers, audio picks and
 * media picks, each with an UploadResultCallback bound to this activity. The ExportViewModel is
 * scoped to this activity.
 */
package com.cydetro.ralnerix.ui.more.upload

import android.os.Bundle
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import contract.AudioPickContract
import contract.MediaPickContract
import app.ui.ViewDecorUtils
import upload.ExportViewModel
import upload.UploadFormView
import upload.UploadResultCallback
import app.util.lockPortraitIfPhone

class UploadVoiceActivity : ComponentActivity() {
    /**
     * Created lazily on first access and retained across configuration changes for this activity.
     */
    private val viewModel: ExportViewModel by viewModels()

    // The callback's second argument selects which launcher's result it handles
    @Suppress("unused")
    val audioPickLauncher =
        registerForActivityResult(AudioPickContract(), UploadResultCallback(this, 0))

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires.
     */
    @Suppress("unused")
    val mediaPickLauncher =
        registerForActivityResult(MediaPickContract(), UploadResultCallback(this, 1))


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lockPortraitIfPhone()

        ViewDecorUtils.enableEdgeToEdge(this, 31)

        // The ScrollView lets the form scroll when it is taller than the screen.
        val scrollView = ScrollView(this)
        scrollView.addView(UploadFormView(this))
        setContentView(scrollView)
    }
}
