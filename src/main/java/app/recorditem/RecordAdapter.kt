/*
 * Shows each separation record as one full-width RecordItemView row. The list comes in through
 * submitList, and RecordDiff decides which rows stay, move or rebind. Each bind hands the row its
 * whole MediaRecord, and the row draws itself from it.
 */
package app.recorditem

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cydetro.ralnerix.room.MediaRecord

/**
 * The separation records, one RecordItemView each.
 */
class RecordAdapter : ListAdapter<MediaRecord, RecordAdapter.Holder>(RecordDiff) {

    class Holder(val row: RecordItemView) : RecyclerView.ViewHolder(row)

    /**
     * The row is built in code, not inflated, so its width and height must be set here; without
     * them the row would not span the list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val row = RecordItemView(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(row)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.row.bind(getItem(position))
    }

    private object RecordDiff : DiffUtil.ItemCallback<MediaRecord>() {
        /**
         * Matching on id alone lets a record whose status changed keep its row and animate as a
         * change, not as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: MediaRecord, newItem: MediaRecord): Boolean =
            oldItem.id == newItem.id

        // Rows are rebound whenever a field that is shown or acted on changes.
        override fun areContentsTheSame(oldItem: MediaRecord, newItem: MediaRecord): Boolean =
            oldItem.name == newItem.name && oldItem.separationStatus == newItem.separationStatus &&
                oldItem.localPath == newItem.localPath && oldItem.resultUrl == newItem.resultUrl
    }
}
