/*
 * Binds each File to a FileItemView row with a numbered title, a size in megabytes and an icon
 * tint chosen in a view-scoped callback.
 */
package app.custom.voice

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.HeaderViewHolder
import app.ui.getStringRes
import app.ui.launchInViewScope
import com.cydetro.ralnerix.R
import java.io.File
import android.view.ViewGroup

internal class FileListAdapter: ListAdapter<File, RecyclerView.ViewHolder>(FileDiffCallback()) {
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        holder as HeaderViewHolder<*, *>
        val item = holder.itemView as FileItemView
        val file = getItem(position)
        item.file = file
        // The check is case-sensitive: names starting with "audio-" get the upload title, and all
        // others get the custom title.
        val hasCustomer = !file.name.startsWith("audio-", ignoreCase = false)
        val title = item.getStringRes(if (hasCustomer) R.string.custom_file_title_format
            else R.string.upload_file_title)
        // Numbering is one-based, so position 0 shows the title followed by 1.
        item.titleText.text = String.format("%s %d", title, position + 1)
        // Sizes are in decimal megabytes: 2,500,000 bytes gives 2.5 and shows as 2.50MB. The
        // format follows the default locale.
        val sizeInMB = file.length() / 1E06F
        item.sizeText.text = String.format("%.2fMB", sizeInMB)
        item.launchInViewScope { onlyResId ->
            item.onlyResId = onlyResId
            // The callback's flag is kept on the item and picks the invalid tint when true and the
            // valid tint when false.
            val iconColor = if (onlyResId)
                ContextCompat.getColorStateList(item.context, R.color.custom_keep_invalid_color)
            else ContextCompat.getColorStateList(item.context, R.color.custom_keep_valid_color)
            item.titleIcon.imageTintList = iconColor
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder<FileItemView, FileItemViewState> =
        HeaderViewHolder(FileItemView(parent.context))
}
