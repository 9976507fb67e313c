package com.cydetro.ralnerix.ui.home.search

import android.view.View
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.cydetro.ralnerix.ui.home.SearchHistoryItem
import search.SearchViewModel

/** The clear button in the search field: empties the field. */
internal class ClearClickListener(private val layout: SuggestLayout) : (View) -> Unit {
    override fun invoke(view: View) {
        layout.children.filterIsInstance<EditText>().firstOrNull()?.setText("")
    }
}

/**
 * Searches the songs for [term] and shows what was found; the list stays as it is when the search
 * fails.
 */
internal suspend fun SearchResultLayout.search(term: String) {
    val viewModel = ViewModelProvider(context as ComponentActivity)[SearchViewModel::class.java]
    val answer = viewModel.search(term)
    if (!answer.isSuccess) return
    val songs = answer.data?.list.orEmpty().map { SearchHistoryItem(it.songName.orEmpty(), it.singerName.orEmpty()) }
    SearchHistoryItem.history.clear()
    SearchHistoryItem.history.addAll(songs)
    adapter.submitList(songs)
}
