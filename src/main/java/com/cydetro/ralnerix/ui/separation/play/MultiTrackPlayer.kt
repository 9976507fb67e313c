package com.cydetro.ralnerix.ui.separation.play

import U5.Track
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.d_2
import androidx.lifecycle.r_2
import androidx.lifecycle.x_2
import java.util.ArrayList

class MultiTrackPlayer(val isPlaying: x_2<Boolean>,
                       val currentPosition: x_2<Int>)
    :d_2{

    val tracks= ArrayList<Track>()
    val handler= Handler(Looper.getMainLooper())
    val ticker=PositionTicker()

    /**
     * Set only when c paused playback that was running, so a resumes only what c interrupted and
     * never restarts playback the user paused.
     */
    var resumeOnStart=false;

    override fun a(owner: r_2) {
        if(resumeOnStart){
            play()
            resumeOnStart=false
        }

    }

    override fun c(owner: r_2) {
        if(isPlaying.d()==true){
            pause()
            resumeOnStart=true
        }
    }

    // Reschedules itself every 160 ms and publishes the position while playing.
    inner class PositionTicker: Runnable {

        override fun run() {
            // Reposting comes before the check so the loop keeps running while paused; the early
            // return only skips publishing the position.
            handler.postDelayed(this,160)
            if(isPlaying.d()==false)
                return

            currentPosition.k(currentPosition())
        }

    }

    fun currentPosition():Int{
        // The first track's position stands for all tracks. With no tracks this returns 0.
        return  tracks.getOrNull(0)
            ?.player
            ?.currentPosition ?: 0
    }

    fun pause(){
        for(t in tracks){
            if(t.player.isPlaying){
                t.player.pause()
            }
        }

        isPlaying.k(false)
    }

    fun seekTo(position:Int){
        for(t in tracks){
            val player = t.player
            // On API 26+ SEEK_CLOSEST seeks to the exact position so the tracks stay aligned. The
            // older seekTo may land on a nearby sync frame instead.
            if (Build.VERSION.SDK_INT >= 26) {
                player.seekTo(position.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                player.seekTo(position)
            }
        }
        currentPosition.k(position)
    }

    fun play(){
        for(t in tracks){
            if(!t.player.isPlaying){
                t.player.start()
            }
        }

        isPlaying.k(true)
    }

}
