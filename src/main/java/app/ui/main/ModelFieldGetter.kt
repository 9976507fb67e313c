package app.ui.main

import com.cydetro.ralnerix.room.TrackItem

/**
 * Maps a TrackItem to its key, the text joinToString puts between the separators.
 */
object ModelFieldGetter : (TrackItem) -> CharSequence {
    override fun invoke(item: TrackItem): CharSequence {
        return item.key.orEmpty()
    }
}
