// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: one track of
// an export, as the app builds it. Only the members the app and the stand-in use.
package app.transcoder

import android.media.MediaFormat
import app.media.MuxerOutput
import app.media.Track
import app.transcoder.codec.AudioEffect
import app.transcoder.codec.VideoEffect
import media.frame.FrameSequence

/**
 * Source [track] number [index], written to [encoder] as its track [frameIndex], in [format] (null: as the source
 * is), with [filter] drawing its frames.
 */
class ExportTrack private constructor(
    val track: Track,
    val index: Int,
    val encoder: MuxerOutput,
    val frameIndex: Int,
    val format: MediaFormat?,
    val effect: VideoEffect?,
    val timeline: AudioEffect?,
    val filter: FrameSequence?,
) {

    class ExportTrackBuilder(private val track: Track, private val trackIndex: Int, private val output: MuxerOutput) {
        /** The track's number in the output. */
        var index: Int = 0
        var format: MediaFormat? = null
        var effect: VideoEffect? = null
        var timeline: AudioEffect? = null
        var filter: FrameSequence? = null

        fun build() = ExportTrack(track, trackIndex, output, index, format, effect, timeline, filter)
    }
}
