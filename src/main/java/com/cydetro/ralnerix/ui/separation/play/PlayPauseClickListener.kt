package com.cydetro.ralnerix.ui.separation.play

import android.view.View

/** Pauses the stems while they play, otherwise plays them. */
class PlayPauseClickListener(private val view: PlayControlView) : (View) -> Unit {
    override fun invoke(v: View) {
        val player = view.vm.player
        if (view.vm.isPlaying.value == true) player.pause() else player.play()
    }
}
