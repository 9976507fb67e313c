/*
 * Shows records in a RecyclerView list. submitList puts pinned records first and the rest after
 * them, with a PLACEHOLDER between the two groups only when both have items. That placeholder
 * becomes a 24dp spacer and every other item a RecordItemView. A full bind sets the cover, title
 * and subtitle, then calls bind. A payload bind, which the diff callback's constant payload
 * triggers for changed items, only calls bind.
 */
package app.library.card

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ui.HeaderViewHolder
import app.ui.ViewBuilders
import app.ui.toPxInt
import app.util.loadIm300 as loadResizedImage
import com.cydetro.ralnerix.room.SongEntity

/**
 * 记录列表适配器 - 使用 ListAdapter + DiffUtil
 */
class RecordListAdapter : ListAdapter<SongEntity, HeaderViewHolder>(RecordDiffCallback()) {
    override fun getItemViewType(position: Int): Int {
        // The type is chosen by equality with PLACEHOLDER, so any entry equal to it renders as the
        // spacer.
        return if (getItem(position) == SongEntity.PLACEHOLDER) TYPE_PLACEHOLDER else TYPE_RECORD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        return if (viewType == TYPE_PLACEHOLDER) {
            val spacer = ViewBuilders.createView(
                ViewGroup.LayoutParams.MATCH_PARENT, 24.toPxInt(),
                parent,
                {},
                autoAdd = false
            )
            HeaderViewHolder(spacer)
        } else {
            val item = RecordItemView(parent.context)
            HeaderViewHolder(item)
        }
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // Spacer holders are not RecordItemView and are left unbound.
        val rp = holder.itemView as? RecordItemView ?: return
        var record = getItem(position)
        rp.record = record
        val coverUrl = record.coverUrl
        rp.coverImage.loadResizedImage(coverUrl)
        rp.titleView.text = record.title()
        rp.subtitleView.text = record.subtitle
        rp.bind(record)
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty list means DiffUtil supplied no payload, for example on a first bind or a
        // rebind without a diff.
        if (payloads.isEmpty()) {
            // 没有 payload 则走默认全量 bind
            onBindViewHolder(holder = holder, position = position)
            return
        }
        // 有 payload 时只做局部刷新
        val rp = holder.itemView as? RecordItemView ?: return

        var record = getItem(position)
        // The cover, title and subtitle are not refreshed here; only bind runs.
        rp.bind(record)
    }

    /**
     * 在提交列表前按置顶分组，两组都非空时在中间插入 PLACEHOLDER，然后 super 提交给 DiffUtil
     */
    override fun submitList(list: List<SongEntity>?) {
        // For example, [A pinned, B, C pinned] becomes [A, C, PLACEHOLDER, B]; filter keeps the
        // order inside each group, and a null list becomes empty.
        val pinnedRecords = list?.filter { it.isPinned() } ?: emptyList()
        val recentRecords: List<SongEntity> = list?.filter { !it.isPinned() } ?: emptyList()
        val newItems: MutableList<SongEntity> = mutableListOf()
        newItems.addAll(pinnedRecords)
        if (pinnedRecords.isNotEmpty() && recentRecords.isNotEmpty()) {
            newItems.add(SongEntity.PLACEHOLDER)
        }
        newItems.addAll(recentRecords)
        super.submitList(newItems)
    }

    companion object {
        const val TYPE_RECORD: Int = 0
        const val TYPE_PLACEHOLDER: Int = 1
    }
}
