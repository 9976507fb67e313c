package com.cydetro.ralnerix.room

/** The answer of the generation list: this device's generations, newest first. */
class GenerationList(
    val list: List<SongEntity>? = null,
)
