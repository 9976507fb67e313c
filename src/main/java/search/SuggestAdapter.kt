/*
 * Lists the completions of the typed term as full-width, 44dp white text rows. Tapping a row walks
 * up its parents to the nearest SearchLayout and shows results for that row's text.
 */
package search

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.ui.HeaderViewHolder
import app.ui.dp
import app.ui.setDebouncedClickListener
import app.ui.textView
import com.cydetro.ralnerix.ui.home.search.SearchLayout

/** The completions of the typed term; a tap searches for the one tapped. */
class SuggestAdapter : ListAdapter<String, HeaderViewHolder>(SameText) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(parent.textView(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp, attach = false) {
            setPadding(16.dp, 0, 16.dp, 0)
            gravity = Gravity.CENTER_VERTICAL
            textSize = 14f
            setTextColor(Color.WHITE)
        })

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        val term = getItem(position)
        (holder.itemView as TextView).apply {
            text = term
            // The listener captures this position's term, so a recycled row searches its new text.
            // With no SearchLayout above the row, the tap does nothing.
            setDebouncedClickListener { searchLayoutOf(this)?.showSearchResults(term) }
        }
    }

    /**
     * The text is both identity and content, so going from [a, ab] to [ab, abc] keeps the ab row,
     * removes a and inserts abc.
     */
    private object SameText : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem

        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}

/** The search sheet [view] is shown in, if any. */
internal fun searchLayoutOf(view: View): SearchLayout? =
    generateSequence(view.parent) { it.parent }.filterIsInstance<SearchLayout>().firstOrNull()
