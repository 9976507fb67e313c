/*
 * Open base for media settings, exposing only the MIME type.
 */
package app.util

open class MediaConfig(
    type: Int,
    val mimeType: String
)
