/*
 * Shows each Track as a TagView inside a HeaderViewHolder and diffs lists with SongDiffCallback. A
 * full bind sets the stored track, the label and the bound data. A payload bind runs bindData
 * alone and keeps the earlier label.
 */
package ui.home

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ui.HeaderViewHolder
import com.cydetro.ralnerix.room.Track

class SongAdapter : ListAdapter<Track, HeaderViewHolder>(SongDiffCallback()) {

    override fun onBindViewHolder(viewHolder: HeaderViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position)
        } else {
            // This cast relies on onCreateViewHolder always creating a TagView; any other itemView
            // would throw ClassCastException.
            val tagView = viewHolder.itemView as TagView
            val track = getItem(position)
            tagView.bindData(track)
        }
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        val tagView = holder.itemView as TagView
        val track = getItem(position)

        tagView.data = track
        // A track whose key is my_voice shows a string-resource label instead of its own name.
        if (track.key == "my_voice") {
            tagView.setText(R.string.my_voice_label)
        } else {
            tagView.setText(track.name)
        }


        tagView.bindData(track)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val tagView = TagView(context = parent.context)
        return HeaderViewHolder(tagView)
    }
}
