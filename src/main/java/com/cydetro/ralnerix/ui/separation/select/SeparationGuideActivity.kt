package com.cydetro.ralnerix.ui.separation.select

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import core.BaseActivity
import app.separation.guide.ResultCallback
import app.separation.guide.SeparationGuideView
import app.separation.guide.SeparationViewModel
import app.separation.guide.SourceOptionsView
import app.ui.ViewDecorUtils
import app.ui.base.setDismissCallback
import app.util.lockPortraitIfPhone
import java.io.File

class SeparationGuideActivity : BaseActivity() {

    val viewModel: SeparationViewModel by viewModels()

    /**
     * Registered as a property because activity result launchers must be registered before the
     * activity reaches STARTED. The pay guide returns here: RESULT_OK starts the separation.
     */
    val primaryLauncher = registerForActivityResult(StartActivityForResult(), ResultCallback(this, 0))

    /** The audio document picker returns here; a picked file opens the style guide. */
    val secondaryLauncher = registerForActivityResult(StartActivityForResult(), ResultCallback(this, 1))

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
