package com.cydetro.ralnerix.ui.separation.play

import android.view.View

/** Seeks all stems 5 seconds on, clamped at the end. */
class ForwardClickListener(private val view: PlayControlView) : (View) -> Unit {
    override fun invoke(v: View) {
        view.seekToPosition(view.vm.player.currentPosition() + SEEK_STEP_MS)
    }
}
