/*
 * Video encoding settings read by MediaUtils.buildVideoFormat; every field starts at 0 and must be
 * set before that call.
 */
package app.util

class VideoConfig(type: Int, mimeType: String) : MediaConfig(type, mimeType) {
    var width: Int = 0
    var height: Int = 0
    var bitrate: Int = 0
    var frameRate: Int = 0
    var iFrameInterval: Int = 0
    /**
     * Duration in microseconds, written to KEY_DURATION.
     */
    var durationUs: Long = 0
}
