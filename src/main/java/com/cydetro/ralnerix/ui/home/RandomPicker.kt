/*
 * Shows a sheet that displays one SearchHistoryItem at a time, with a shuffle button that steps to
 * another item and a close button that hands the displayed item to onSelected. updateText is the
 * only place the displayed text changes: it shows items[currentIndex] and then advances the index,
 * so currentIndex always points at the item the next press will show. onMeasure gives the
 * non-button children the full width and splits the remaining width evenly between the two
 * buttons. onLayout stacks the views top to bottom, with the two buttons side by side on the last
 * row.
 */
package com.cydetro.ralnerix.ui.home

import D6.m_2
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import app.ui.setDebouncedClickListener as clicks
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.dpF
import app.ui.horizontalMargins
import app.ui.layoutAt as layout
import app.ui.rightWithMargin as layoutRight
import app.ui.measuredHeightWithMargins
import app.ui.setFontWeight as setFont
import app.ui.setRoundCorner
import app.ui.setTextViewPadding
import app.ui.getStringRes as string
import app.ui.textView
import app.ui.view

class RandomPicker(context: Context) : BaseSheetLayout(context) {

    /**
     * An empty list makes items[DEFAULT_INDEX] on the next line throw.
     */
    private val items = SearchHistoryItem.all.also { m_2.k(it) }
    /**
     * The item on screen, which the close button reports; updateText sets it again before it is
     * first displayed.
     */
    private var currentItem = items[DEFAULT_INDEX]
    /**
     * Index of the next item to show, not of the one being shown.
     */
    private var currentIndex = DEFAULT_INDEX
    var onSelected: (SearchHistoryItem) -> Unit = {}

    private val headerView = view(
        width = -1,
        height = 97.dp,
        true,
        customize = {
            setBackgroundResource(R.drawable.bg_search_history_header)
        }
    )

    private val titleView = textView(
        customize = {
            setTextViewPadding(top = 26.dp)
            setText(R.string.search_history_title)
            setTextColor(Color.WHITE)
            setTextSize(20f)
            setFont(600)
        }
    )

    private val descriptionView = textView(
        width = -1,
        height = -2,
        customize = {
            setTextViewPadding(start = 30.dp, end = 30.dp, top = 20.dp)
            setTextColor(Color.WHITE)
            setTextSize(16f)
        }
    )

    private val subtitleView = textView(
        width = -1,
        height = -2,
        customize = {
            setTextViewPadding(start = 30.dp, end = 30.dp, top = 12.dp)
            setTextColor(Color.WHITE)
            setTextSize(16f)
        }
    )

    private val shuffleButton = textView(
        width = -1,
        height = 40.dp,
        customize = {
            setTextViewPadding(
                start = 30.dp,
                top = 30.dp,
                bottom = 30.dp
            )
            setText(R.string.search_history_shuffle)
            setTextColor(Color.WHITE)
            setTextSize(18f)
            gravity = Gravity.CENTER
            setFont(600)
            includeFontPadding = false

            setRoundCorner(20.dpF, strokWidth = 1.5.dp, strokeColor = color(R.color.color_255))

            setOnClickListener {
                // Steps through the list in order, not at random: with three items, successive
                // presses show indexes 1, 2, 0 and so on.
                updateText()
            }
        })

    private val closeButton = textView(
        width = -1,
        height = 40.dp,
        customize = {
            setTextViewPadding(start = 16.dp, end = 30.dp)
            setText(R.string.search_history_close)
            setTextColor(Color.WHITE)
            setTextSize(18f)
            gravity = Gravity.CENTER
            setFont(600)
            includeFontPadding = false
            setRoundCorner(20.dpF, context.resources.getIntArray(R.array.yellow_gradient_ints))
            clicks { onSelected(currentItem) }
        })

    /**
     * Must stay below every view property, since initializers run in declaration order and
     * updateText writes to descriptionView and subtitleView.
     */
    init {
        updateText()
    }

    /**
     * Each text is a resource prefix with the item's field appended directly, so any spacing
     * between them has to come from the resource.
     */
    private fun updateText() {
        currentItem = items[currentIndex]
        val description = string(R.string.search_history_description)
        descriptionView.text = description
        descriptionView.append(currentItem.keyword)

        val subtitle = string(R.string.search_history_subtitle)
        subtitleView.text = subtitle
        subtitleView.append(currentItem.description)

        // With four items, showing index 3 wraps currentIndex back to 0.
        currentIndex = (currentIndex + 1) % items.size
    }

    /**
     * Each view's top is the previous view's bottom plus its own top margin, so the views must be
     * laid out in this order.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        headerView.layout(0, 0)
        titleView.layout(
            0,
            headerView.bottom + titleView.marginTop,
            Gravity.CENTER_HORIZONTAL
        )
        descriptionView.layout(
            descriptionView.marginLeft,
            titleView.bottom + descriptionView.marginTop,
            Gravity.START
        )

        subtitleView.layout(
            subtitleView.marginLeft,
            descriptionView.bottom + subtitleView.marginTop,
            Gravity.START
        )
        shuffleButton.layout(
            shuffleButton.marginLeft,
            subtitleView.bottom + shuffleButton.marginTop,
            Gravity.START
        )
        // Shares the shuffle button's top so both buttons form one row.
        closeButton.layout(
            shuffleButton.layoutRight + closeButton.marginLeft,
            shuffleButton.top,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.filter { it != shuffleButton && it != closeButton }
            .forEach {
                measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
            }

        // A 1000 px width with button margins summing to 60 px gives each button 470 px.
        val buttonWidth =
            (MeasureSpec.getSize(widthMeasureSpec) - (shuffleButton.horizontalMargins + closeButton.horizontalMargins)) / 2
        val buttonWidthSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY)
        measureChild(shuffleButton, buttonWidthSpec, heightMeasureSpec)
        measureChild(closeButton, buttonWidthSpec, heightMeasureSpec)

        // The close button shares the shuffle button's row, so counting it would add that row's
        // height twice.
        val height = children.filter { it != closeButton }.sumOf { it.measuredHeightWithMargins }

        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(height, heightMeasureSpec)
        )
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
