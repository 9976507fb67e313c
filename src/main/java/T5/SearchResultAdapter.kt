package T5

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.recorditem.RecordItemView
import com.cydetro.ralnerix.room.MediaRecord
import com.cydetro.ralnerix.ui.separation.search.SearchEmptyView

/**
 * The separation records a search found, one RecordItemView each. With [showEmptyView], a search that found
 * nothing shows SearchEmptyView in their place; before any search the list is empty.
 */
class SearchResultAdapter(private val showEmptyView: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class Holder(view: ViewGroup) : RecyclerView.ViewHolder(view)

    private var records: List<MediaRecord>? = null

    private val isEmptyResult get() = showEmptyView && records?.isEmpty() == true

    /** The records found; null for no search. */
    fun submit(found: List<MediaRecord>?) {
        records = found
        notifyDataSetChanged()
    }

    override fun getItemCount() = if (isEmptyResult) 1 else records?.size ?: 0

    override fun getItemViewType(position: Int) = if (isEmptyResult) EMPTY else RECORD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == EMPTY) return Holder(SearchEmptyView(parent.context))
        val row = RecordItemView(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(row)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as? RecordItemView)?.bind(records!![position])
    }

    private companion object {
        const val RECORD = 0
        const val EMPTY = 1
    }
}
