/*
 * Fits a fixed list of help items into HelpItemView rows. Each item's viewType is reported, but
 * every type builds the same view.
 */
package helplist

import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ui.HeaderViewHolder
import app.ui.setDebouncedClickListener
import com.cydetro.ralnerix.ui.more.help.HelpItemView

/**
 * The help center's rows. A tap opens or closes the answer under the question, or runs the row's
 * own action.
 */
class HelpAdapter(private val items: List<HelpItem>) : RecyclerView.Adapter<HeaderViewHolder>() {

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(HelpItemView(parent.context))

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as HelpItemView).apply {
            titleView.setText(item.title)
            // A detail of 0 means no answer, so setText is skipped rather than given an invalid
            // resource id.
            if (item.detail != 0) detailView.setText(item.detail)
            // The listener is set again on each bind, so it always refers to the item at this
            // position.
            setDebouncedClickListener {
                val onClick = item.onClick
                if (onClick != null) onClick() else detailView.isVisible = !detailView.isVisible
            }
        }
    }
}
