/*
 * Compares files for list diffing: a accepts any pair, and b matches the same instance or the same
 * absolute path.
 */
package app.custom.voice

import androidx.recyclerview.widget.DiffUtil
import java.io.File

class FileDiffCallback: DiffUtil.ItemCallback<File>() {
    override fun a(oldItem: File, newItem: File): Boolean = true
    override fun b(oldItem: File, newItem: File): Boolean = oldItem === newItem || oldItem.absolutePath == newItem.absolutePath
}
