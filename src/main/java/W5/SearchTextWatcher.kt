/*
 * Each edit cancels any search still running. It then either clears the list to its no-search
 * state or starts a new search in the layout's lifecycle scope. That search takes the first
 * snapshot of all stored records and keeps those whose name contains the trimmed text, ignoring
 * case.
 */
package W5

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import T5.SearchResultAdapter
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.separation.search.SeparationSearchLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Searches the stored separation records by name each time the typed text changes; no text, no search. */
class SearchTextWatcher(private val layout: SeparationSearchLayout) : TextWatcher {
    private var searchJob: Job? = null
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val term = s?.toString()?.trim().orEmpty()
        val adapter = layout.resultList.adapter as SearchResultAdapter
        // Cancelling first stops an older, slower search from submitting after a newer one.
        searchJob?.cancel()
        if (term.isEmpty()) {
            adapter.submit(null)
            return
        }
        searchJob = layout.lifecycleScope.launch {
            val records = RalneRixDatabase.instance.separationDao().getAll().first()
            // Records whose name is null never match.
            adapter.submit(records.filter { it.name?.contains(term, ignoreCase = true) == true })
        }
    }
}
