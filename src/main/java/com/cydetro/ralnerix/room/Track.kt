package com.cydetro.ralnerix.room

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A tag (category) of the voice catalogue with its voices. The server sends the same text as id
 * and name; the pseudo category of the user's own voices is Track("my_voice").
 */
@Entity
class Track(
    @PrimaryKey
    var id: String = "",
    var name: String = id,
    var description: String? = null,
) {
    @Ignore
    var tracks: List<TrackItem>? = null

    @Ignore
    var selected: Boolean = false

    val type: String
        get() = id

    val key: String
        get() = id
}
