/*
 * A plain holder that wraps a given view for HeaderAdapter.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
