package com.cydetro.ralnerix.room

/** The answer of the separation list, newest first. */
class SeparationList(
    val list: List<MediaRecord>? = null,
)
