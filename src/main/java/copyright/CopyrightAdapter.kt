package copyright

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.HeaderViewHolder
import com.cydetro.ralnerix.ui.more.copyright.CopyrightItemView

/** The copyright form's fields; each row keeps its text in the view model at its own position. */
class CopyrightAdapter(private val items: Array<CopyrightItem>) : RecyclerView.Adapter<HeaderViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(CopyrightItemView(parent.context))

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        (holder.itemView as CopyrightItemView).bindItem(items[position], position)
    }
}
