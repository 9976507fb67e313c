package model

import com.cydetro.ralnerix.room.Track

/** The answer of the cover tags: the catalogue's categories, each with its voices. */
class TagList(
    val tracks: List<Track>? = null,
)
