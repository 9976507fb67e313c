/*
 * Diff rules for Track tags: rows match when the items are equal or share an id, contents compare
 * only the selected flag, and every change carries payload 1, so the adapter refreshes just the
 * selection style.
 */
package app.home

import androidx.recyclerview.widget.DiffUtil
import com.cydetro.ralnerix.room.Track

class TagDiffCallback : DiffUtil.ItemCallback<Track>() {

    override fun areContentsTheSame(oldItem: Track, newItem: Track): Boolean {
        return oldItem.selected == newItem.selected
    }

    override fun getChangePayload(oldItem: Track, newItem: Track): Any? {
        return 1
    }

    override fun areItemsTheSame(oldItem: Track, newItem: Track): Boolean {

        if (oldItem == newItem) {
            return true
        }

        return oldItem.id == newItem.id
    }

}
