/*
 * Shows a header icon and title, a scrolling list, and a continue button pinned to the bottom,
 * with the list's paste items coming from a view model shared with the hosting activity. The
 * adapter is filled once at construction, and after onReady the observed items only switch the
 * button's visibility. onMeasure sizes the fixed views first and gives the list whatever height is
 * left. onLayout then stacks the icon, title and list from the top and places the button from the
 * bottom edge.
 */
package com.cydetro.ralnerix.ui.custom

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cydetro.common.LifecycleViewGroup
import dialog.LoadingDialog
import app.ui.isCompactLayout
import kotlinx.coroutines.launch
import layouts.layoutFromBottom
import paste.PasteItemAdapter
import paste.PasteViewModel
import paste.loadPasteItems
import app.ui.HeaderAdapter as SingleViewAdapter
import app.ui.setDebouncedClickListener as bindClick
import app.ui.bottomWithMargin
import app.ui.getDimensionPixels as dimenPx
import app.ui.dp
import app.ui.heightWithMargins
import app.ui.measuredHeightWithMargins
import app.ui.layoutAt as placeAt
import app.ui.recyclerView
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import app.ui.imageView
import app.ui.base.textButton
import app.ui.visible

class CustomPasteLayout(context: Context) : LifecycleViewGroup(context) {
    /**
     * The context must be a ComponentActivity or this cast throws, and the lazy delegate is first
     * read while itemAdapter is built during construction.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<PasteViewModel>()
    private val icon = imageView(2131230906)
    private val title = textView {
        setMargins(16.dp, 24.dp, 16.dp)
        setTextColor(Color.WHITE)
        setTextSize(32f)
        setFontWeight(600)
        setText(2131886153)
    }

    private val subtitle = textView {
        setMargins(16.dp, 16.dp, 16.dp, 12.dp)
        setTextColor(Color.WHITE)
        setTextSize(12f)
        setText(2131886409)
    }
    private val itemAdapter = PasteItemAdapter(viewModel)
    private val recyclerView: RecyclerView =
        recyclerView {
            setPadding(0, 0, 0, 16.dp)
            // With clipToPadding off, the last rows can scroll into the 16dp bottom padding
            // instead of being clipped above it.
            clipToPadding = false
            // The subtitle goes in as a header adapter, so it scrolls away with the items rather
            // than staying fixed.
            adapter = ConcatAdapter(SingleViewAdapter(subtitle), itemAdapter)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    private val continueButton = textButton(2131886130).apply {
        setMargins(16.dp, 6.dp, 16.dp)
        visible = false
        bindClick {
            // The dialog is shown before the coroutine starts and is handed to loadPasteItems
            // along with this view.
            val loadingDialog = LoadingDialog(this@CustomPasteLayout.context)
            loadingDialog.show()
            // lifecycleScope cancels this coroutine when this view's lifecycle is destroyed.
            lifecycleScope.launch {
                loadPasteItems(this@CustomPasteLayout, loadingDialog)
            }
        }
    }

    init {
        // The list is submitted only here; the observer below never resubmits, so later item
        // changes reach only the button.
        itemAdapter.submitList(viewModel.items.value)
    }

    override fun onReady() {
        viewModel.items.observe(this) { items ->
            // Shown only while at least one item has non-blank text
            continueButton.visible = items.any { it.text.isNotBlank() }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        placeAt(
            (icon.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            (icon.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
            Gravity.START,
            icon
        )
        if (isCompactLayout()) {
            // In compact mode the title's bottom lines up with the icon's bottom margin edge, e.g.
            // an icon band ending at 120 and a 50px title give y = 70.
            placeAt(0, icon.bottomWithMargin - title.heightWithMargins, Gravity.CENTER_HORIZONTAL, title)
        } else {
            placeAt(
                (title.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
                icon.bottom + ((title.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
                Gravity.START,
                title
            )
        }
        // In compact mode title.bottom falls on the icon band, so the list starts just below it.
        placeAt(
            0,
            title.bottom + ((recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START,
            recyclerView
        )
        layoutFromBottom(
            continueButton,
            bottom - top,
            continueButton,
            (continueButton.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        (continueButton.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = dimenPx(2131165266)
        measureChild(icon, widthMeasureSpec, heightMeasureSpec)
        measureChild(title, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(continueButton, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // Height taken by the fixed views; the list gets the rest
        val iconHeight = icon.measuredHeightWithMargins
        val fixedHeight = continueButton.measuredHeightWithMargins + iconHeight
        // For example, a 60px button, a 100px icon and a 50px title reserve 210px, but in compact
        // mode only 160px, because the title overlaps the icon band.
        val top = if (!isCompactLayout()) {
            fixedHeight + title.measuredHeightWithMargins
        } else {
            fixedHeight
        }
        // Passing top as heightUsed shrinks the list's available height by the reserved amount.
        measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, top)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
