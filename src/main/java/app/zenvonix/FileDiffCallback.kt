/*
 * Compares File entries for list diffing: contents match when both are the same object or share an
 * absolute path.
 */
package app.zenvonix

import androidx.recyclerview.widget.DiffUtil
import java.io.File

class FileDiffCallback : DiffUtil.ItemCallback<File>() {
    override fun areItemsTheSame(oldItem: File, newItem: File): Boolean = true

    override fun areContentsTheSame(oldItem: File, newItem: File): Boolean =
        oldItem === newItem || oldItem.absolutePath == newItem.absolutePath
}
