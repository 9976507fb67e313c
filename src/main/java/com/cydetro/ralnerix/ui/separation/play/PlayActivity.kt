/*
 * Shows PlayView for the song named by the "id" intent extra, with state held in PlayViewModel. If
 * the view model already holds that song, only its playback data is fetched, in activity scope.
 * Otherwise the whole song is fetched in view-model scope. The view model is then bound to this
 * lifecycle and the view is set as content.
 */
package com.cydetro.ralnerix.ui.separation.play

import android.os.Bundle
import core.BaseActivity
import androidx.activity.viewModels
import app.play.PlayView
import app.play.PlayViewModel
import app.ui.ViewDecorUtils.enableEdgeToEdge
import app.ui.launchInActivity
import app.ui.launchInViewModelScope
import app.util.lockPortraitIfPhone

class PlayActivity : BaseActivity() {

    /**
     * viewModels() keeps the instance across configuration changes, so after recreation
     * currentSong can already match the requested id.
     */
    private val viewModel by viewModels<PlayViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(31)
        lockPortraitIfPhone()

        val view = PlayView(this)

        val idString = intent.getStringExtra("id")
        val currentSong = viewModel.currentSong.value
        // The requested song is already loaded, so only its playback data is fetched
        if (currentSong != null && currentSong.id == idString) {
            launchInActivity {
                viewModel.fetchPlayData(currentSong)
            }
        } else {
            // With no "id" extra nothing is fetched, and the view relies on whatever the view
            // model already holds.
            if (idString != null) {
                viewModel.launchInViewModelScope {
                    viewModel.fetchSong(idString)
                }
            }
        }

        viewModel.bindLifecycle(this)

        setContentView(view)
    }

    companion object {
        const val placeholderCode = 0
    }
}
