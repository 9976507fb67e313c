package I5

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.HeaderViewHolder
import com.cydetro.ralnerix.ui.more.help.ticket.TicketItemView
import ticketform.TicketItem

/**
 * The ticket form's questions, one input row each; a row writes its answer at its own position.
 */
class TicketTypeDelegate(private val types: Array<TicketType>) : RecyclerView.Adapter<HeaderViewHolder>() {

    override fun getItemCount() = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(TicketItemView(parent.context))

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        val context = holder.itemView.context
        val type = types[position]
        (holder.itemView as TicketItemView).bind(
            TicketItem(context.getString(type.title), context.getString(type.hint)),
            position
        )
    }
}
