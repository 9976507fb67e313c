// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: reading
// numbers from a MediaFormat that may hold them as Integer or Float. Only the members the app calls.
package app.transcoder.format

import android.media.MediaFormat

object FormatDefaults {

    /** The number under [key], or null when the format has none. */
    @JvmStatic
    fun findNumber(format: MediaFormat, key: String): Number? {
        if (!format.containsKey(key)) return null
        return try {
            format.getInteger(key)
        } catch (e: ClassCastException) {
            format.getFloat(key)
        }
    }

    /** The number under [key], or [defaultValue] when the format has none. */
    @JvmStatic
    fun getNumber(format: MediaFormat, key: String, defaultValue: Number): Number =
        findNumber(format, key) ?: defaultValue
}
