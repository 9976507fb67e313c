/*
 * Fixed lists of audio and video MIME types, grouped by kind.
 */
package app.util

object MimeTypes {
    val audioMimeTypes = arrayOf(
        "audio/x-wav",
        "audio/mpeg",
        "audio/aac-adts",
        "audio/x-aac",
        "audio/aac",
        "audio/mp4",
        "audio/quicktime"
    )
    val videoMimeTypes  = arrayOf(
        "video/mp4",
        "video/x-msvideo",
        "video/x-matroska",
        "video/webm",
        "video/quicktime"
    )
    /**
     * Audio entries come first, then video, for 12 in total, built once when the object
     * initializes.
     */
    val allMimeTypes  = audioMimeTypes  + videoMimeTypes

    /** The same list as [audioMimeTypes]. */
    val AUDIO_TYPES get() = audioMimeTypes
}
