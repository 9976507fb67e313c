/*
 * Search sheet with a rounded single-line input and a cancel button sharing the top row, and a
 * result list filling the space below. Typed text goes to SearchTextWatcher, the keyboard's search
 * action goes to EditorActionListener, and taps on cancel go to CancelClickListener; results are
 * shown through the privately held adapter. Measuring has to follow a fixed order, because the
 * input's width depends on the cancel button and the list's height depends on the input. Layout
 * then places the list below the input's bottom edge.
 */
package com.cydetro.ralnerix.ui.separation.search

import T5.SearchResultAdapter
import W5.EditorActionListener
import W5.SearchTextWatcher
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setDebouncedClickListener as bindClick
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.dpFloat
import app.ui.editText
import app.ui.measuredHeightWithMargins
import app.ui.measuredWidthWithMargins
import app.ui.layoutAt as placeChild
import app.ui.recyclerView
import app.ui.roundedBackground
import app.ui.setMarginsDefaulted as setMargins
import app.ui.applyRippleBackground as setRippleBackground
import app.ui.setupEditText
import app.ui.textView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout

@SuppressLint("ViewConstructor")
class SeparationSearchLayout(context: Context) : BaseSheetLayout(context) {
    /**
     * Declared above resultList because property initializers run top to bottom; if it were moved
     * below, the RecyclerView would be handed a null adapter.
     */
    private val resultAdapter: SearchResultAdapter = SearchResultAdapter(true)

    val searchInput: AppCompatEditText = editText(
        width = MATCH_PARENT,
        height = 40.dp,
        styler = {
            setMargins(left = 16.dp)
            setPadding(12.dp, 0, 12.dp, 0)
            setHint(R.string.talent_search_tip)
            textSize = 14f
            setTextColor(Color.WHITE)
            setHintTextColor(colorOf(R.color.talent_text_hint_color))
            gravity = Gravity.CENTER_VERTICAL
            isSingleLine = true
            setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_search_20, 0, 0, 0)
            compoundDrawablePadding = 6.dp
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setupEditText()
            background = roundedBackground(
                cornerRadius = 20.dpFloat,
                strokeWidth = 0.5.dp,
                strokeColor = colorOf(R.color.talent_stroke_color),
                solidColor = colorOf(R.color.talent_transparent_color)
            )
            setOnEditorActionListener(EditorActionListener(this))
            addTextChangedListener(SearchTextWatcher(this@SeparationSearchLayout))
        }
    )

    val cancelButton: AppCompatTextView = textView(
        width = WRAP_CONTENT,
        height = 40.dp,
        styler = {
            setPaddingRelative(14.dp, 0, 16.dp, 0)
            setText(android.R.string.cancel)
            setTextColor(Color.WHITE)
            textSize = 16f
            gravity = Gravity.CENTER
            setRippleBackground()
            bindClick(CancelClickListener(this@SeparationSearchLayout))
        }
    )

    val resultList: RecyclerView = recyclerView(
        styler = {
            setMargins(top = 8.dp, bottom = 16.dp)
            overScrollMode = View.OVER_SCROLL_NEVER
            adapter = resultAdapter
        }
    )

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val searchLayoutParams = searchInput.layoutParams as? MarginLayoutParams
        val searchChildLeft = searchLayoutParams?.leftMargin ?: 0
        val searchChildTop = searchLayoutParams?.topMargin ?: 0
        searchInput.placeChild(searchChildLeft, searchChildTop, Gravity.START)
        val cancelLayoutParams = cancelButton.layoutParams as? MarginLayoutParams
        val cancelChildRight = cancelLayoutParams?.rightMargin ?: 0
        val cancelChildTop = cancelLayoutParams?.topMargin ?: 0
        // The right margin paired with END gravity mirrors the input's left margin paired with
        // START, so both share the top row at their own top margins.
        cancelButton.placeChild(cancelChildRight, cancelChildTop, Gravity.END)
        val resultLayoutParams = resultList.layoutParams as? MarginLayoutParams
        val resultChildLeft = resultLayoutParams?.leftMargin ?: 0
        // Example: if the input's top margin is 0, its bottom is 40dp, and the list's 8dp top
        // margin puts the list at 48dp.
        val resultChildTop = (resultLayoutParams?.topMargin ?: 0) + searchInput.bottom
        resultList.placeChild(resultChildLeft, resultChildTop, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Cancel has to be measured first: its width including margins is passed as widthUsed for
        // the input, so the input gets the parent width minus its 16dp left margin minus the
        // cancel width.
        measureChild(cancelButton, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(
            /* child = */ searchInput,
            /* parentWidthMeasureSpec = */ widthMeasureSpec,
            /* widthUsed = */ cancelButton.measuredWidthWithMargins,
            /* parentHeightMeasureSpec = */ heightMeasureSpec,
            /* heightUsed = */ 0
        )
        // heightUsed is the input's height with margins, so the list gets what remains of the
        // parent below the top row, less its own 8dp top and 16dp bottom margins.
        measureChildWithMargins(
            /* child = */ resultList,
            /* parentWidthMeasureSpec = */ widthMeasureSpec,
            /* widthUsed = */ 0,
            /* parentHeightMeasureSpec = */ heightMeasureSpec,
            /* heightUsed = */ searchInput.measuredHeightWithMargins
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
