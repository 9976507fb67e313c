/*
 * Models a video track as a clock with no sample data. Each advance() moves timeUs forward by one
 * frame, and flags turns to end-of-stream once timeUs reaches the format's duration. writeSample
 * discards what it is given.
 */
package app.media

import android.media.MediaCodec
import android.media.MediaFormat

import java.nio.ByteBuffer

import app.transcoder.format.FormatDefaults

class VideoTrack(override val format: MediaFormat) : Track {

    override var index: Int = -1
    override val flags: Int
        get() {
            // With no durationUs key the duration is 0, so end-of-stream is reported from the
            // start.
            if (timeUs < durationUs) {
                return 0
            }
            return MediaCodec.BUFFER_FLAG_END_OF_STREAM
        }
    override var timeUs: Long = 0

    private val durationUs: Long = with(format) {
        if (containsKey("durationUs")) getLong("durationUs") else 0L
    }
    /**
     * At 30 fps this is 1,000,000 / 30.0, truncated to 33333 µs per frame.
     */
    private val frameDurationUs: Long = with(format) {
        containsKey("frame-rate")
        // A missing or non-positive frame rate counts as 30 fps, as for the export's output format.
        val fps = FormatDefaults.getNumber(this, "frame-rate", 30).toDouble().takeIf { it > 0 } ?: 30.0
        (1000 * 1000L / fps).toLong()
    }

    init {
        if (format.containsKey("rotation-degrees")) {
            format.getInteger("rotation-degrees")
        }
    }

    override fun writeSample(buffer: ByteBuffer) = Unit

    override fun advance() {
        this.timeUs += frameDurationUs
    }
}
