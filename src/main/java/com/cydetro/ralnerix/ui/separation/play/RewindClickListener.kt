package com.cydetro.ralnerix.ui.separation.play

import android.view.View

/** Seeks all stems 5 seconds back, clamped at the start. */
class RewindClickListener(private val view: PlayControlView) : (View) -> Unit {
    override fun invoke(v: View) {
        view.seekToPosition(view.vm.player.currentPosition() - SEEK_STEP_MS)
    }
}

/** The step of the rewind and forward buttons, in milliseconds. */
internal const val SEEK_STEP_MS = 5000
