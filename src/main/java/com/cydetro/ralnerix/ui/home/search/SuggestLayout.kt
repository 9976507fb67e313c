/*
 * Builds the search entry screen in code: a rounded single-line field with a clear button over its
 * end, a cancel label, and a suggestion list below. The view model is taken from the host
 * activity, so the context must be a ComponentActivity. Responses observed in onReady are turned
 * into text items for the list adapter. The cancel label and the field are measured and placed
 * first because their sizes and edges position the rest.
 */
package com.cydetro.ralnerix.ui.home.search

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.LinearLayoutManager
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.cydetro.ralnerix.R
import com.cydetro.common.LifecycleViewGroup
import search.SearchEditorActionListener
import search.SearchTextWatcher
import search.SearchViewModel
import search.SuggestAdapter
import app.ui.bottomWithMargin as bottomEdge
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.dpF
import app.ui.editText
import app.ui.imageView
import app.ui.layoutHeight
import app.ui.setMarginsDefaulted as margins
import app.ui.occupiedHeight
import app.ui.widthWithMargins as occupiedWidth
import app.ui.layoutAt as placeView
import app.ui.recyclerView
import app.ui.rightWithMargin as rightEdge
import app.ui.applyRippleBackground as rippleDrawable
import app.ui.roundedBackground
import app.ui.setDebouncedClickListener as setClick
import app.ui.setupInput
import app.ui.applyPressEffect as textFeedback
import app.ui.textView

internal class SuggestLayout(context: Context) : LifecycleViewGroup(context) {
    private val viewModel: SearchViewModel by (context as ComponentActivity).viewModels()
    /**
     * Reading the cache here resolves the lazy view model during construction; entries are looked
     * up by the field's current text.
     */
    private val suggestionCache = viewModel.cache
    private val searchInput = editText(width = ViewGroup.LayoutParams.MATCH_PARENT, height = 40.dp) {
        margins(start = 16.dp)
        setHint(R.string.hint_search_ralneRix)
        includeFontPadding = false
        textSize = 12F
        setTextColor(Color.WHITE)
        setHintTextColor(colorOf(R.color.hint_text))
        gravity = Gravity.CENTER_VERTICAL
        // The 48dp end padding keeps text clear of the end of the field, where the clear button is
        // placed over it.
        setPaddingRelative(16.dp, 0, 48.dp, 0)
        setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_lens, 0, 0, 0)
        compoundDrawablePadding = 8.dp
        // With a single line and the search action, the keyboard offers a search key, handled by
        // the editor action listener below.
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        isSingleLine = true
        background = roundedBackground(20.dpF, 0.5.dp, colorOf(2131100493), colorOf(2131099683))
        setupInput()

        setOnEditorActionListener(SearchEditorActionListener(this@SuggestLayout, this))
        addTextChangedListener(SearchTextWatcher(this@SuggestLayout))
    }
    private val clearButton = imageView {
        margins(end = 8.dp)
        setPadding(8.dp, 8.dp, 8.dp, 8.dp)
        setImageResource(R.mipmap.ic_close)
        rippleDrawable()
        setClick(ClearClickListener(this@SuggestLayout))
    }
    val tvCancel = textView(width = ViewGroup.LayoutParams.WRAP_CONTENT, height = 40.dp) {
        setPaddingRelative(14.dp, 0, 16.dp, 0)
        setText(android.R.string.cancel)
        setTextColor(Color.WHITE)
        textSize = 16F
        gravity = Gravity.CENTER
        textFeedback()
    }
    private val suggestAdapter = SuggestAdapter()
    private val suggestList = recyclerView {
        margins(top = 8.dp)
        adapter = suggestAdapter
        layoutManager = LinearLayoutManager(context)
        itemAnimator = null
    }

    override fun onReady() {
        // Only successful responses are applied. A null value, which this observer itself sets
        // below, fails the check and is ignored. Failed responses are ignored too and are not
        // cleared.
        viewModel.suggestions.observe(this) { response ->
            if (response?.isSuccess == true) {
                // A missing data or item list becomes empty, which clears the shown suggestions.
                val items = response.data?.items?.map { it.text } ?: emptyList()
                // Cached suggestions for the current query take precedence.
                val displayList =
                    suggestionCache[searchInput.text.toString()] ?: items
                suggestAdapter.submitList(displayList)
                // Clearing the value stops a restarted lifecycle from redelivering the same
                // response; the null it triggers here does nothing.
                viewModel.suggestions.value = null
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(tvCancel, widthMeasureSpec, heightMeasureSpec)
        measureChild(clearButton, widthMeasureSpec, heightMeasureSpec)
        // The field's width leaves out the cancel label's occupied width: at a density of 3, a
        // 200px label in 1080px leaves 1080 − 200 − 48 (the 16dp start margin) = 832px.
        measureChildWithMargins(
            searchInput, widthMeasureSpec, tvCancel.occupiedWidth, heightMeasureSpec, 0
        )
        measureChildWithMargins(
            suggestList,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            searchInput.occupiedHeight
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        searchInput.placeView(searchInput.marginLeft, 0, Gravity.START)
        // X is the field's right edge less the button's occupied width, and Y is its bottom edge
        // less the button's height, so the button sits in the field's end corner. The field must
        // be placed first so these edges are set.
        clearButton.placeView(
            searchInput.rightEdge - clearButton.occupiedWidth,
            searchInput.bottomEdge - clearButton.layoutHeight,
            Gravity.START
        )
        // The cancel label goes at the top with Gravity.END, in the width the field was measured
        // to leave free.
        tvCancel.placeView(0, 0, Gravity.END)
        // As with the clear button, this reads searchInput.bottom, which is set by the field's
        // layout above.
        suggestList.placeView(
            0,
            searchInput.bottom + suggestList.marginTop,
            Gravity.START
        )
    }
}
