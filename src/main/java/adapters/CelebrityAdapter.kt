/*
 * Always one white 16sp row whose text is read from labelResId when it binds.
 */
package adapters

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.ui.HeaderViewHolder
import app.ui.textView

/** The celebrity test's recording box: one row with the caption [labelResId]. */
class CelebrityAdapter : RecyclerView.Adapter<HeaderViewHolder>() {

    /**
     * Must hold a real string id before the row binds, and a later change shows only after the
     * adapter is notified.
     */
    @StringRes
    var labelResId = 0

    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(parent.textView(ViewGroup.LayoutParams.MATCH_PARENT, attach = false) {
            textSize = 16f
            setTextColor(Color.WHITE)
        })

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        (holder.itemView as TextView).setText(labelResId)
    }
}
