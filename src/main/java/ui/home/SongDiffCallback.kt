/*
 * Tells ListAdapter how to compare Track lists: same item by id, same content by equality or
 * matching key, and a constant change payload.
 */
package ui.home

import androidx.recyclerview.widget.DiffUtil
import com.cydetro.ralnerix.room.Track

class SongDiffCallback : DiffUtil.ItemCallback<Track>() {

    override fun areItemsTheSame(oldItem: Track, newItem: Track): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Track, newItem: Track): Boolean {
        // A track whose name changed but whose key stayed the same counts as unchanged and is not
        // rebound.
        return oldItem == newItem || oldItem.key == newItem.key
    }

    /**
     * The payload is never null, so every content change reaches the payload branch of
     * SongAdapter.
     */
    override fun getChangePayload(oldItem: Track, newItem: Track): Any {
        return 1
    }
}
