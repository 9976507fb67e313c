/*
 * Configures the More page's list with 16dp side margins and an adapter over MenuItems.items. The
 * 44dp bottom padding stays scrollable because clipToPadding is off, so the last item can scroll
 * clear of the bottom edge. The overscroll effect is disabled.
 */
package com.cydetro.ralnerix.ui.more

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.dp
import app.ui.setMarginsDefaulted as margin
import F5.MenuAdapter

object RecyclerSetup : (RecyclerView) -> Unit {
    override fun invoke(view: RecyclerView) {
        with(view) {
            margin(
                left = 16.dp, right = 16.dp
            )
            setPadding(0, 0, 0, 44.dp)
            clipToPadding = false
            adapter = MenuAdapter(MenuItems.items)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }
}
