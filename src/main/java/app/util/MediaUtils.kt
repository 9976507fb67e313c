/*
 * Helpers for remuxing with MediaExtractor and MediaMuxer. They pick the first audio or video
 * track, build a video MediaFormat from a VideoConfig, and copy a track's samples into the muxer.
 * A typical order is to select a track, which also adds it to the muxer, then start the muxer,
 * then call copySamples with the returned index. The muxer accepts addTrack only before start.
 */
package app.util

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

object MediaUtils {


    /**
     * Selects the first track whose MIME type starts with audio/ and returns its muxer index.
     * Returns -1 when none matches, and then nothing is selected or added.
     */
    fun selectAudioTrack(extractor: MediaExtractor, muxer: MediaMuxer): Int {
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime?.startsWith("audio/") == true) {
                extractor.selectTrack(i)
                return muxer.addTrack(format)
            }
        }
        return -1
    }

    /**
     * Same search as selectAudioTrack but for video/ tracks; only the first match is used, even
     * when there are several.
     */
    fun selectVideoTrack(extractor: MediaExtractor, muxer: MediaMuxer): Int {
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime?.startsWith("video/") == true) {
                extractor.selectTrack(i)
                return muxer.addTrack(format)
            }
        }
        return -1
    }

    // 构建视频格式（旋转角度固定为 0）
    fun buildVideoFormat(config: VideoConfig): MediaFormat {
        // Every numeric field of config goes in as is, so a VideoConfig left at its defaults
        // yields zeros.
        return MediaFormat.createVideoFormat(
            config.mimeType,
            config.width,
            config.height
        ).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval)
            setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate)
            setLong(MediaFormat.KEY_DURATION, config.durationUs)
            setInteger(MediaFormat.KEY_ROTATION, 0)
        }
    }

    fun copySamples(extractor: MediaExtractor, muxer: MediaMuxer, trackIndex: Int) {
        // One 1 MiB buffer is reused for every sample, so each sample must fit in it.
        val buffer = ByteBuffer.allocate(1024 * 1024)
        val bufferInfo = MediaCodec.BufferInfo()
        // The selected track, read before the loop: at the end the extractor has no current sample.
        val selectedTrack = extractor.sampleTrackIndex

        // Reads samples from all selected tracks in order and writes every one to trackIndex, so
        // exactly one track should be selected.
        while (true) {
            bufferInfo.offset = 0
            bufferInfo.size = extractor.readSampleData(buffer, 0)
            // A negative size means the extractor has no more samples, which ends the loop.
            if (bufferInfo.size < 0) break
            bufferInfo.presentationTimeUs = extractor.sampleTime
            bufferInfo.flags = extractor.getSyncFlags()
            muxer.writeSampleData(trackIndex, buffer, bufferInfo)
            extractor.advance()
        }
        // Unselecting leaves the extractor ready for another track to be selected and copied next.
        if (selectedTrack >= 0) extractor.unselectTrack(selectedTrack)
    }

    /**
     * A shared, settable callback that starts as a no-op, so callers can invoke it without a null
     * check.
     */
    var defaultCallback : () -> Unit = NoOpCallback


    private object NoOpCallback : () -> Unit {
        override fun invoke() {
        }
    }

}
