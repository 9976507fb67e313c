package com.cydetro.ralnerix.ui.separation.select

import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import contract.PickMediaContract
import core.BaseActivity
import app.separation.guide.SeparationGuideView
import app.separation.guide.SeparationViewModel
import app.separation.guide.SourceOptionsView
import app.ui.ViewDecorUtils
import app.util.lockPortraitIfPhone
import java.io.File

class SeparationGuideActivity : BaseActivity() {

    val viewModel: SeparationViewModel by viewModels()

    /**
     * Registered as a property because activity result launchers must be registered before the
     * activity reaches STARTED. An empty result from cancelling the picker is ignored.
     */
    val primaryLauncher = registerForActivityResult(PickMediaContract()) { uris ->
        if (uris.isNotEmpty()) {
            viewModel.processMediaUris(uris)
        }
    }

    val secondaryLauncher = registerForActivityResult(PickMediaContract()) { uris ->
        if (uris.isNotEmpty()) {
            viewModel.processMediaUris(uris)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortraitIfPhone(this)
        ViewDecorUtils.enableEdgeToEdge(this, 31)

        // Without a "file_path" extra the source picker is shown; with one, that file is
        // preselected and the guide opens directly.
        val path = intent.getStringExtra("file_path")
        if (path == null) {
            setContentView(SourceOptionsView(this))
        } else {
            viewModel.updateSelectedMedia(Uri.fromFile(File(path)))
            val guideView = SeparationGuideView(this)
            guideView.setDismissCallback {
                finish()
            }
            setContentView(guideView)
        }
    }

    companion object
}
