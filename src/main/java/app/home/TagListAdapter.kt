/*
 * Binds Track tags into TagView chips. A full bind sets the text, the leading icon and the
 * selection style. A bind with payloads, which TagDiffCallback supplies for every changed item,
 * only reapplies the selection style through TagView.bind.
 */
package app.home

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.cydetro.ralnerix.room.Track
import app.ui.HeaderViewHolder
import app.ui.getStringRes
import app.ui.toPxInt

class TagListAdapter : ListAdapter<Track, RecyclerView.ViewHolder>(TagDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HeaderViewHolder(TagView(parent.context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as HeaderViewHolder
        val textView = viewHolder.itemView as TagView
        val item = getItem(position)
        textView.currentTag = item

        // The entry with id "my_voice" shows a string-resource label with the plus shape, while
        // every other tag shows its own name with the more shape.
        val (text, icon) = if (item.id == "my_voice") {

            textView.getStringRes(R.string.tag_my_voice) to R.drawable.shape_item_plus
        } else {

            item.name to R.drawable.shape_tag_more
        }

        textView.text = text
        // The icon goes in the start slot, so it sits on the left in left-to-right layouts and on
        // the right in right-to-left layouts.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        textView.compoundDrawablePadding = 6.toPxInt()
        textView.bind(item)
    }

    /**
     * Payload path: the text and icon set by the full bind stay as they are, and only the
     * background and currentTag change.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

        val viewHolder = holder as HeaderViewHolder
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position)
            return
        }

        val item = getItem(position)

        val textView = viewHolder.itemView as TagView

        textView.bind(item)
    }

}
