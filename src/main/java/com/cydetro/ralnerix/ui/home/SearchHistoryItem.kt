package com.cydetro.ralnerix.ui.home

/** A song found by the search sheet: its name and its singer. */
class SearchHistoryItem(val keyword: String, val description: String) {
    companion object {
        /** The songs of the last search, shown again while the next search runs. */
        val history = mutableListOf<SearchHistoryItem>()
    }
}
