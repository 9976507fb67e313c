/*
 * Hosts the search sheet and swaps one FrameLayout between a suggestions view and a results view,
 * animating each swap with an 800ms layout transition. Both views are created on first use and
 * then cached, so their state and click handlers survive switching back and forth. Choosing a
 * history item stores it in the activity-scoped VoiceViewModel and dismisses the sheet.
 */
package com.cydetro.ralnerix.ui.home.search

import android.animation.LayoutTransition
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import com.cydetro.ralnerix.ui.home.SearchHistoryItem
import kotlinx.coroutines.launch
import viewmodel.VoiceViewModel
import app.ui.layoutAt
import app.ui.setDebouncedClickListener as setOnClick
import app.ui.getStringRes as stringOf

class SearchLayout(context: Context) : BaseSheetLayout(context) {
    private val container = FrameLayout(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(-1, -1)
        layoutTransition = LayoutTransition().apply { setDuration(800) }
    }
    private var suggestLayout: SuggestLayout? = null
    private var resultLayout: SearchResultLayout? = null

    // Shared with the hosting activity
    private val viewModel by (context as ComponentActivity).viewModels<VoiceViewModel>()

    /**
     * The viewModel delegate casts context when the property is initialized, before this block
     * runs, so a context that is not a ComponentActivity throws ClassCastException during
     * construction.
     */
    init {
        addView(container)

        showSuggestions()
    }

    fun deleteHistoryItem(item: SearchHistoryItem) {
        viewModel.selectedItem.value = item
        dismiss()
    }

    fun showSearchResults(term: String) {
        val layout = resultLayout ?: SearchResultLayout(context).apply {
            ivBack.setOnClick {
                showSuggestions()
            }
            resultLayout = this
        }
        // The title is the search_result string followed by the term in single quotes.
        layout.tvTitle.text = String.format("%s '%s'", layout.stringOf(R.string.search_result), term)
        layout.adapter.submitList(SearchHistoryItem.history.toList())
        layout.lifecycleScope.launch { layout.search(term) }

        // Views are removed first because a cached layout may still be attached, and adding a view
        // that already has a parent throws IllegalStateException.
        container.removeAllViews()
        container.addView(layout)
    }

    fun showSuggestions() {
        val layout = suggestLayout ?: SuggestLayout(context).apply {
            tvCancel.setOnClick {
                dismiss()
            }
            suggestLayout = this
        }

        container.removeAllViews()
        container.addView(layout)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutAt(container, 0, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
