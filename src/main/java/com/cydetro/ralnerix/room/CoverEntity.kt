package com.cydetro.ralnerix.room

/** The older name of [SongEntity]. */
typealias CoverEntity = SongEntity
