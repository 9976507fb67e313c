package app.separation.guide

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.recorditem.RecordItemView
import app.ui.setDebouncedClickListener
import app.ui.setMargins
import com.cydetro.ralnerix.R

/**
 * The separation styles as cards; the one at the view model's styleIndex shows a check. The view
 * model is the host activity's, as in SeparationGuideView.
 */
internal class GuideAdapter : RecyclerView.Adapter<GuideAdapter.Holder>() {

    class Holder(val card: GuideHeaderView) : RecyclerView.ViewHolder(card)

    override fun getItemCount(): Int = RecordItemView.styles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val card = GuideHeaderView(parent.context)
        // The list's padding and SpacingItemDecoration space the cards, not their own margins.
        card.setMargins(0, 0, 0, 0)
        return Holder(card)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val viewModel = ViewModelProvider(holder.card.context as ComponentActivity)[SeparationViewModel::class.java]
        val style = RecordItemView.styles[position]
        holder.card.titleView.setText(style.title)
        holder.card.subtitleView.setText(style.description)
        val selected = (viewModel.styleIndex.value ?: 0) == position
        holder.card.iconView.setImageResource(
            if (selected) R.drawable.ic_check_circle_24 else R.drawable.ic_radio_button_unchecked_24
        )
        holder.card.setDebouncedClickListener {
            viewModel.styleIndex.value = holder.bindingAdapterPosition
            notifyDataSetChanged()
        }
    }
}
