package com.cydetro.ralnerix.ui.myvoice.match.singtest

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import app.ui.ViewDecorUtils
import app.util.lockPortraitIfPhone
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.LayoutContainer
import com.cydetro.ralnerix.ui.myvoice.match.singtest.result.SingTestRecordingLayout
import com.cydetro.ralnerix.ui.myvoice.match.singtest.result.SingTestResultLayout
import recording.RecordingViewModel

/**
 * The sing test: the recording page, then the waiting page while the take is matched, then the
 * result, whose "next" button leads back to the recording page.
 */
class SingTestActivity : ComponentActivity() {

    val viewModel: RecordingViewModel by viewModels()

    /** Asks for the microphone; once it is allowed, the take the tap asked for starts. */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.onRecordClick() else ToastUtils.showToast(this, R.string.permission_hint)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone()
        ViewDecorUtils.enableEdgeToEdge(this, 31)
        val container = LayoutContainer(this)
        setContentView(container)
        viewModel.match.observe(this) { match ->
            when {
                match == null -> container.showViewByClassName(SingTestRecordingLayout::class.java.name)
                match.isLoading() -> container.showViewByClassName(SingTestWaitingLayout::class.java.name)
                match.isSuccess -> container.showViewByClassName(SingTestResultLayout::class.java.name)
                else -> {
                    ToastUtils.showToast(this, R.string.common_server_error)
                    viewModel.next()
                }
            }
        }
    }
}
