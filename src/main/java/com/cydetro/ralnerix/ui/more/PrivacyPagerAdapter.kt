package com.cydetro.ralnerix.ui.more

import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.ui.HeaderViewHolder
import com.cydetro.ralnerix.R

/**
 * The privacy screen's pages, one per title: the privacy policy, then the terms of use, each the
 * web page its string resource names.
 */
class PrivacyPagerAdapter(private val titles: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = titles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val webView = WebView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return HeaderViewHolder(webView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val webView = holder.itemView as WebView
        webView.loadUrl(webView.context.getString(if (position == 0) R.string.url_privacy_policy else R.string.url_terms_of_service))
    }
}
