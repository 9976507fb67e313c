/*
 * Keeps a list of Track players in lockstep and mirrors their shared state into the two LiveData
 * holders passed in. play, pause and seekTo loop over every track's MediaPlayer, then publish the
 * new playing flag or position. The reported position comes from the first track only, or 0 when
 * the list is empty. As a lifecycle observer it pauses on stop if playback is active and resumes
 * on the next start. PositionTicker reposts itself through the main-looper handler, so its
 * LiveData writes happen on the main thread.
 */
package com.cydetro.ralnerix.ui.separation.play

import app.play.Track
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import java.util.ArrayList

class MultiTrackPlayer(val isPlaying: MutableLiveData<Boolean>,
                       val currentPosition: MutableLiveData<Int>)
    :DefaultLifecycleObserver{

    val tracks= ArrayList<Track>()
    val handler= Handler(Looper.getMainLooper())
    val ticker=PositionTicker()

    /**
     * Set only by onStop when playback was active and cleared by onStart after resuming, so a stop
     * while paused never causes an automatic play later.
     */
    var resumeOnStart=false;

    override fun onStart(owner: LifecycleOwner) {
        if(resumeOnStart){
            play()
            resumeOnStart=false
        }

    }

    override fun onStop(owner: LifecycleOwner) {
        if(isPlaying.value==true){
            pause()
            resumeOnStart=true
        }
    }

    // Reschedules itself every 160 ms and publishes the position while playing.
    inner class PositionTicker: Runnable {

        override fun run() {
            // The repost comes before the paused check, so the loop keeps running while paused and
            // only skips the publish; a null isPlaying value still publishes.
            handler.postDelayed(this,160)
            if(isPlaying.value==false)
                return

            currentPosition.value = currentPosition()
        }

    }

    fun currentPosition():Int{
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

        isPlaying.value = false
    }

    fun seekTo(position:Int){
        for(t in tracks){
            val player = t.player
            // On API 26 and later, SEEK_CLOSEST lets every track land on the same requested frame
            // instead of the nearest sync point.
            if (Build.VERSION.SDK_INT >= 26) {
                player.seekTo(position.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                player.seekTo(position)
            }
        }
        currentPosition.value = position
    }

    fun play(){
        for(t in tracks){
            if(!t.player.isPlaying){
                t.player.start()
            }
        }

        isPlaying.value = true
    }

}
