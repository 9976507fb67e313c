package app.play

import app.util.millisToLimitTime

/** The player's times as text. */
object PlayTime {
    /** A position or length in milliseconds as mm:ss (hh:mm:ss from an hour on). */
    fun formatDuration(millis: Int): String = millis.millisToLimitTime()
}
