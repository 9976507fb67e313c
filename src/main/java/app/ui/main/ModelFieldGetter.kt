package app.ui.main

import app.data.TrackItem

/**
 * Maps a TrackItem to its key, typed Any? for callers that take a generic field getter.
 */
object ModelFieldGetter : (TrackItem) -> Any? {
    override fun invoke(item: TrackItem): Any? {
        return item.key
    }
}
