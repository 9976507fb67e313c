/*
 * Two listeners for the search box. Each text change asks the activity's SearchViewModel for
 * completions of the trimmed term, and the keyboard's search key opens the results for that term.
 */
package search

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.cydetro.ralnerix.ui.home.search.SuggestLayout

/** Asks for the completions of the term each time the typed text changes. */
internal class SearchTextWatcher(private val layout: SuggestLayout) : TextWatcher {
    /**
     * Only the text after the change matters, so these two callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val term = s?.toString()?.trim().orEmpty()
        // Blank text asks for nothing, and text such as "  ab " asks for "ab".
        if (term.isEmpty()) return
        ViewModelProvider(layout.context as ComponentActivity)[SearchViewModel::class.java].loadSuggestions(term)
    }
}

/** The keyboard's search key: searches for the typed term. */
internal class SearchEditorActionListener(
    private val layout: SuggestLayout,
    private val input: EditText,
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Other actions return false, so the default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        val term = input.text.toString().trim()
        if (term.isNotEmpty()) searchLayoutOf(layout)?.showSearchResults(term)
        // The search key is consumed even when the term is empty.
        return true
    }
}
