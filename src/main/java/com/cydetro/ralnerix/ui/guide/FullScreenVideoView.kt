/*
 * Plays a video that covers its whole parent at a fixed shape and keeps playback in step with its
 * drawing surface and the host lifecycle. The surface callbacks and the lifecycle observer share
 * savedPosition and surfaceReady. onPause stores the position and pauses. When a surface exists,
 * whichever of surfaceCreated or onResume comes next seeks back to that position and starts. The
 * host context must be a LifecycleOwner, or the cast in init throws.
 */
package com.cydetro.ralnerix.ui.guide

import android.content.Context
import android.view.SurfaceHolder
import android.widget.VideoView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.math.roundToInt

class FullScreenVideoView(context: Context) : VideoView(context) {
    /**
     * Playback position in milliseconds, captured on pause; it starts at 0, so the first start
     * plays from the beginning.
     */
    private var savedPosition = 0
    private var surfaceReady = false

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {

                surfaceReady = true
                // Starts only when not already playing, resuming from the position captured by the
                // last onPause.
                if (isPlaying.not()) {
                    seekTo(savedPosition)
                    start()
                }
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                surfaceReady = false
                stopPlayback()
            }

        })
        (context as LifecycleOwner).lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                // Without a surface the start is left to surfaceCreated, which seeks to the same
                // saved position.
                if (surfaceReady) {
                    seekTo(savedPosition)
                    start()
                }
            }

            override fun onPause(owner: LifecycleOwner) {
                savedPosition = currentPosition
                pause()
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Fills the view with the video, keeping its aspect ratio and centering the overflow
        val measures = if (VIDEO_RATIO > heightSize.toFloat() / widthSize) {
            // Example: a 1080x1920 parent gives 1920/1080 ≈ 1.78, below the ratio, so the view
            // becomes 1080x2341 with translationY (1920-2341)/2 = -210. A 1080x2400 parent takes
            // the else branch: 1107x2400 with translationX -13.
            Triple(widthSize, (widthSize * VIDEO_RATIO).roundToInt(), true)
        } else {
            Triple((heightSize / VIDEO_RATIO).roundToInt(), heightSize, false)
        }
        setMeasuredDimension(measures.first, measures.second)
        val offsetX = (widthSize - measures.first) / 2
        val offsetY = (heightSize - measures.second) / 2
        if (measures.third) {
            translationY = offsetY.toFloat()
        } else {
            translationX = offsetX.toFloat()
        }
    }

    private companion object {
        // Height-to-width ratio of the guide videos
        const val VIDEO_RATIO = 2.167939f
    }
}
