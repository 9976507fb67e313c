/*
 * Shows one generation in a PreviewLayout driven by GenerationViewModel, chosen by the "id" extra
 * that newIntent writes. The save and crop launchers share GenerationResultCallback and are told
 * apart by 0 and 1. Each call to finish() first calls generationDao().clear() through
 * launchInActivity. onResultReceived instead closes the screen through superFinish, which skips
 * that step.
 */
package com.cydetro.ralnerix.ui.generate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.viewModels
import com.cydetro.ralnerix.room.RalneRixDatabase
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import app.ui.ViewDecorUtils.enableEdgeToEdge
import app.ui.launchInActivity
import app.generating.GenerationResultCallback
import app.generating.GenerationViewModel
import app.generating.PreviewLayout
import app.util.lockPortraitIfPhone

class GenerationResultActivity : ComponentActivity() {
    private val viewModel by viewModels<GenerationViewModel>()
    private val saveLauncher = registerForActivityResult(
        RequestPermission(),
        GenerationResultCallback(this, 0)
    )

    private val cropLauncher = registerForActivityResult(
        StartActivityForResult(),
        GenerationResultCallback(this, 1)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(31)
        lockPortraitIfPhone()
        // getStringExtra returns null when the extra is absent, and that null is passed to load
        // unchanged.
        val id = intent.getStringExtra("id")
        viewModel.load(id)
        setContentView(
            PreviewLayout(this)
        )

    }

    override fun finish() {
        // This is called before super.finish(), while the activity has not yet been asked to
        // close.
        launchInActivity {
            RalneRixDatabase.instance.generationDao().clear()
        }
        super.finish()
    }

    // Closes the screen without the database cleanup done in finish()
    private fun superFinish() {
        super.finish()
    }

    companion object {
        fun newIntent(context: Context, generationId: String): Intent {
            val intent = Intent(context, GenerationResultActivity::class.java)
            intent.putExtra("id", generationId)
            return intent
        }

        @JvmStatic
        fun onResultReceived(activity: GenerationResultActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK)
                activity.superFinish()
            }
        }
    }
}
