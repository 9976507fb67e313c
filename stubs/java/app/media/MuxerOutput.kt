// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: where an
// export is written, as the app creates it. Only the members the app and the stand-in use.
package app.media

/**
 * The file at [path], written by a MediaMuxer in [outputFormat] (a MediaMuxer.OutputFormat value) with
 * [orientationHint] degrees of rotation; [trackCount] tracks are written to it.
 */
class MuxerOutput(val path: String, val trackCount: Int, val orientationHint: Int, val outputFormat: Int)
