package app.library.card

import androidx.recyclerview.widget.DiffUtil
import com.cydetro.ralnerix.room.SongEntity

internal class RecordDiffCallback : DiffUtil.ItemCallback<SongEntity>() {
    override fun areItemsTheSame(oldItem: SongEntity, newItem: SongEntity): Boolean {
        // Rows are matched across lists by taskId.
        return oldItem.taskId() == newItem.taskId()
    }

    override fun areContentsTheSame(oldItem: SongEntity, newItem: SongEntity): Boolean {
        // Items with the same generationId and status count as unchanged, so they are not rebound.
        return oldItem == newItem || (oldItem.generationId() == newItem.generationId() && oldItem.generationStatus == newItem.generationStatus)
    }

    /**
     * Any non-null payload sends changed rows to the partial bind path.
     */
    override fun getChangePayload(oldItem: SongEntity, newItem: SongEntity): Any? {
        // 始终返回 payload，支持局部刷新
        return 1
    }
}
