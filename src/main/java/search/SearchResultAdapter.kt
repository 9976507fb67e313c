/*
 * Shows search results through ListAdapter, which diffs each submitted list against the previous
 * one and rebinds only the rows that changed.
 */
package search

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.ui.HeaderViewHolder
import com.cydetro.ralnerix.ui.home.SearchHistoryItem
import com.cydetro.ralnerix.ui.home.search.SearchItemView

/** The songs a search found, one row each. */
class SearchResultAdapter : ListAdapter<SearchHistoryItem, HeaderViewHolder>(SameSong) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(SearchItemView(parent.context))

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        (holder.itemView as SearchItemView).item = getItem(position)
    }

    private object SameSong : DiffUtil.ItemCallback<SearchHistoryItem>() {
        /**
         * Rows are matched by value on keyword and description, since no id is used.
         */
        override fun areItemsTheSame(oldItem: SearchHistoryItem, newItem: SearchHistoryItem) =
            oldItem.keyword == newItem.keyword && oldItem.description == newItem.description

        /**
         * Contents are judged by the same two fields, so a change in any other field does not
         * rebind the row.
         */
        override fun areContentsTheSame(oldItem: SearchHistoryItem, newItem: SearchHistoryItem) =
            areItemsTheSame(oldItem, newItem)
    }
}
