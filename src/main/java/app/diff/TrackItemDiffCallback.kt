package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.cydetro.ralnerix.room.TrackItem

/**
 * Voices are the same item when their model id matches. A change of selection alone is sent as a
 * payload, which rebinds only the selection; any other change rebinds the whole card.
 */
class TrackItemDiffCallback : DiffUtil.ItemCallback<TrackItem>() {

    override fun areItemsTheSame(oldItem: TrackItem, newItem: TrackItem): Boolean {
        return oldItem.modelId == newItem.modelId
    }

    override fun areContentsTheSame(oldItem: TrackItem, newItem: TrackItem): Boolean {
        return sameCard(oldItem, newItem) && oldItem.isSelected == newItem.isSelected
    }

    override fun getChangePayload(oldItem: TrackItem, newItem: TrackItem): Any? {
        return if (sameCard(oldItem, newItem)) 1 else null
    }

    private fun sameCard(oldItem: TrackItem, newItem: TrackItem): Boolean {
        return oldItem.title == newItem.title &&
                oldItem.coverUrl() == newItem.coverUrl() &&
                oldItem.task?.processStatus == newItem.task?.processStatus &&
                oldItem.task?.progress == newItem.task?.progress
    }
}
