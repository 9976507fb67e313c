/*
 * Adapter that shows each MenuItem as one text row with its title and a start icon, styled by
 * TitleStyle; a debounced click runs the item's onClick with the row's context.
 */
package app.redeem.ui

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ui.HeaderViewHolder
import app.ui.setDebouncedClickListener
import app.ui.textView
import app.ui.toPxInt

import app.menu.MenuItem

internal class ItemAdapter(
    private val items: Array<MenuItem>
) : RecyclerView.Adapter<HeaderViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        return HeaderViewHolder(parent.textView(-1, 70.toPxInt(), attach = false, init = TitleStyle))
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        (holder.itemView as TextView).apply {
            val item = items[position]
            setText(item.title)
            setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
            // The position is captured at bind time; since the array never changes, it still
            // points at the same item when the click fires.
            setDebouncedClickListener { items[position].onClick(context) }
        }
    }
}
