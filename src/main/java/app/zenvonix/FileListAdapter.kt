/*
 * Shows a list of File items as FileItemView rows, and FileDiffCallback decides which items
 * changed. Binding sets a numbered title and the size in decimal megabytes, then launches
 * FileDurationBinder in the row's view scope to finish the row.
 */
package app.zenvonix

import com.cydetro.singwake.R
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ui.HeaderViewHolder
import app.ui.getStringRes
import app.ui.launchInViewScope
import java.io.File

internal class FileListAdapter : ListAdapter<File, HeaderViewHolder>(FileDiffCallback()) {

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        (holder.itemView as FileItemView).run {
            getItem(position).let { file ->
                this.file = file
                // A name starting with "audio-" picks the upload label, any other the
                // tab_audio_name label; the number is position + 1, so the first row shows 1.
                titleView.text = "%s %d".format(getStringRes(if (file.name.startsWith("audio-")) R.string.upload else R.string.tab_audio_name), position + 1)
                // Divides bytes by 1,000,000, so 2,500,000 bytes shows as "2.50MB".
                val size = file.length() / 1000000f
                subtitleView.text = "%.2fMB".format(size)
                launchInViewScope(
                    timeSource = this,
                    block = FileDurationBinder(this, size, file)
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HeaderViewHolder {
        return HeaderViewHolder(FileItemView(parent.context))
    }
}
