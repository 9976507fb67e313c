package app.zenvonix

import android.content.Context

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.divider.MaterialDividerItemDecoration

class ListLayoutManager(context: Context) : MaterialDividerItemDecoration(context, VERTICAL) {
    /**
     * Returns false for the first row and true for every later one.
     */
    override fun shouldDrawDivider(position: Int, adapter: RecyclerView.Adapter<*>?): Boolean {
        return position > 0
    }
}
