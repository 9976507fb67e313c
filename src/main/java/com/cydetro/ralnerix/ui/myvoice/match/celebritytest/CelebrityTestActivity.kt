package com.cydetro.ralnerix.ui.myvoice.match.celebritytest

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import app.ui.ViewDecorUtils
import app.util.lockPortraitIfPhone
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.LayoutContainer
import com.cydetro.ralnerix.ui.myvoice.match.celebritytest.result.CelebrityTestResultLayout
import viewmodels.CelebrityTestViewModel

/**
 * The celebrity test: the recording page, then the waiting page while the take is matched, then
 * the singers it matched.
 */
class CelebrityTestActivity : ComponentActivity() {

    private val viewModel: CelebrityTestViewModel by viewModels()

    /** The record button's recorder. */
    val recorder = Recorder()

    /** Asks for the microphone; once it is allowed, the take the tap asked for starts. */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) recorder.start() else ToastUtils.showToast(this, R.string.permission_hint)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        ViewDecorUtils.enableEdgeToEdge(this, 31)
        val container = LayoutContainer(this)
        setContentView(container)
        viewModel.match.observe(this) { match ->
            when {
                match == null -> container.showViewByClassName(CelebrityTestRecordingLayout::class.java.name)
                match.isLoading() -> container.showViewByClassName(CelebrityTestWaitingLayout::class.java.name)
                match.isSuccess -> container.showViewByClassName(CelebrityTestResultLayout::class.java.name)
                else -> {
                    ToastUtils.showToast(this, R.string.common_server_error)
                    viewModel.match.value = null
                }
            }
        }
    }

    inner class Recorder {
        /** Begins a take, or ends the running one. */
        fun start() = viewModel.toggleRecording()
    }
}
