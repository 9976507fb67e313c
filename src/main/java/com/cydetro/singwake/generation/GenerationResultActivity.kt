/*
 * Shows one generation's result: the id carried in the launching intent is handed to the view
 * model to load, and a full-size scroll view hosting a player view becomes the screen. A pending
 * save can wait on a runtime permission request and runs once it is granted. The companion starts
 * this screen for a result through the caller's own launcher.
 */
package com.cydetro.singwake.generation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import app.generating.GenerationViewModel
import app.generation.PlayerView
import app.generation.SaveFileTask
import app.ui.ViewDecorUtils.enableEdgeToEdge
import app.util.lockPortraitIfPhone
import com.cydetro.ralnerix.ui.main.MainActivity

class GenerationResultActivity : ComponentActivity() {
    /**
     * Save waiting on the permission request below; it is invoked only from that callback and
     * skipped while null.
     */
    var resultView: SaveFileTask? = null
    /**
     * viewModels returns a Lazy, so the view model is created on the first read of value, which
     * happens in onCreate.
     */
    val viewModel = viewModels<GenerationViewModel>()

    /**
     * Registered as a property initializer so it exists before the activity reaches STARTED, which
     * the Activity Result API requires; once the permission is granted the pending save runs.
     */
    val resultLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) resultView?.invoke() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lockPortraitIfPhone(this)
        enableEdgeToEdge()

        // A missing extra yields null, and that null is still passed on to loadGeneration.
        val generationId = intent.getStringExtra("id")
        viewModel.value.loadGeneration(generationId)

        val scrollView = ScrollView(this@GenerationResultActivity).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )

            val playerView = PlayerView(this@GenerationResultActivity)
            addView(playerView)
        }
        setContentView(scrollView)
    }

    companion object Launcher {
        // Only launches when started from MainActivity, through its result launcher
        fun start(context: Context, generationId: String) {
            val intent = Intent(context, GenerationResultActivity:: class.java).apply {
                putExtra("id", generationId)
            }
            // Stays null for any other kind of context, and also when exportLauncher is null, so
            // in both cases the intent is dropped without starting anything.
            var launcher: ActivityResultLauncher<Intent>? = null
            if (context is MainActivity) {
                launcher = context.exportLauncher
            }
            if (launcher != null) {
                launcher.launch(intent)
            }
        }
    }

}
