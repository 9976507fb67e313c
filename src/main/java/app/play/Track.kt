package app.play

import android.media.MediaPlayer
import java.io.File

/**
 * One stem of a separated song with its own player, prepared at once: the stems are local files.
 */
class Track(val file: File) {
    val player = MediaPlayer().apply {
        setDataSource(file.absolutePath)
        prepare()
    }
}
