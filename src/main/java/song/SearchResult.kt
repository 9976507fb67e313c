package song

import com.cydetro.ralnerix.room.SongEntity

/** The answer of the song search: songs to cover, with their name, singer, cover and source. */
class SearchResult(
    val list: List<SongEntity>? = null,
)
