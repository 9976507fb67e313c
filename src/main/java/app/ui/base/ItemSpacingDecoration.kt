package app.ui.base

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.toPxInt

/**
 * The gap around each card of a grid set up by [RecyclerSetup].
 */
class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val gap = 6.toPxInt()
        outRect.set(gap, gap, gap, gap)
    }
}
