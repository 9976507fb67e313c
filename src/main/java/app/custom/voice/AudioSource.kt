package app.custom.voice

/**
 * One web link to train from; a blank url is an empty row still to be filled.
 */
data class AudioSource(val url: String = "") {
    companion object {
        /** A new empty row. */
        fun start() = AudioSource()
    }
}
