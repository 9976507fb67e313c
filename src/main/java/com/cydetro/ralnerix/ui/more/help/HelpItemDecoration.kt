package com.cydetro.ralnerix.ui.more.help

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.dp

/**
 * Leaves 12dp between the help rows; the first row starts at the list's top.
 */
class HelpItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = 12.dp
    }
}
