// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: a source of
// samples for one track. Only the members the app's VideoTrack implements.
package app.media

import android.media.MediaFormat
import java.nio.ByteBuffer

/** One source track: its format, and its samples read one at a time until flags says end of stream. */
interface Track {
    val format: MediaFormat

    var index: Int

    /** The current sample's flags; MediaCodec.BUFFER_FLAG_END_OF_STREAM once no sample is left. */
    val flags: Int

    /** The current sample's presentation time. */
    var timeUs: Long

    fun writeSample(buffer: ByteBuffer)

    fun advance()
}
