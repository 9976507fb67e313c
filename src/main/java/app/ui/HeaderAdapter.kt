/*
 * A RecyclerView adapter that always shows exactly one item, the header view passed in, with
 * nothing to bind.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class HeaderAdapter(val header: View) : RecyclerView.Adapter<HeaderViewHolder>() {

    // 总共只有一个条目（头部）
    override fun getItemCount() = 1

    /**
     * Each call wraps the same header instance; no new view is inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        // 直接返回包含传入 View 的 ViewHolder
        return HeaderViewHolder(header)
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // 不需要绑定数据，View 已经是完整的
    }
}
