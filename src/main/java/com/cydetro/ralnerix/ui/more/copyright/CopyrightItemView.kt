package com.cydetro.ralnerix.ui.more.copyright

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import copyright.CopyrightItem
import copyright.CopyrightViewModel
import copyright.InputFocusListener
import app.ui.dimenPx
import app.ui.dimenPxF
import app.ui.editText
import app.ui.resolveColor as getColor
import app.ui.layoutAt
import app.ui.setMarginsDefaulted as margins
import app.ui.measuredHeightWithMargins
import app.ui.strokeBackground
import app.ui.textView

class CopyrightItemView(context: Context) : ViewGroup(context) {
    /**
     * The view model is scoped to the hosting activity, so every row and the enclosing screen
     * share one inputs list. The context must be a ComponentActivity, or the cast fails on first
     * access.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<CopyrightViewModel>()

    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT, for width and height.
     */
    private val titleView = textView(-1, -2) {
        textSize = 16f
        setTextColor(Color.WHITE)
    }

    private val contentEditText = editText(-1, -2) {
        margins(top = dimenPx(8), bottom = dimenPx(16))
        setPadding(dimenPx(16), dimenPx(12), dimenPx(16), dimenPx(12))
        gravity = Gravity.CENTER_VERTICAL
        textSize = 12f
        onFocusChangeListener = InputFocusListener(this, 0)
        setHintTextColor(getColor(R.color.focus_disabled))
        strokeBackground(getColor(2131100493), dimenPxF(10), dimenPx(0.5))
    }

    init {
        // Gives the row full width and wrapped height before a list adds it.
        layoutParams = ViewGroup.MarginLayoutParams(-1, -2)
    }

    private var inputWatcher: TextWatcher? = null

    fun bindItem(item: CopyrightItem, position: Int) {
        titleView.setText(item.titleRes)
        contentEditText.setHint(item.hintRes)
        // The watcher of an earlier bind goes first, so a recycled row no longer writes its old position
        inputWatcher?.let(contentEditText::removeTextChangedListener)
        // No watcher is attached at this moment, so loading the stored text does not write it back
        // into the view model.
        contentEditText.setText(viewModel.inputs[position])
        // Keeps the view model's input for this position in sync with the field
        inputWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change replaces the whole string at the position captured by this bind.
                viewModel.inputs[position] = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        }.also(contentEditText::addTextChangedListener)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleView.layoutAt(titleView.marginLeft, titleView.marginTop, Gravity.START)
        // The field's top is the title's bottom plus the field's top margin, e.g. a title ending
        // at 40px with an 8dp margin.
        contentEditText.layoutAt(
            contentEditText.marginLeft,
            titleView.bottom + contentEditText.marginTop,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // Height is both children plus their margins, e.g. a 20px title plus a 40px field plus 8dp
        // and 16dp margins; resolveSize then applies the parent's limit.
        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(children.sumOf { it.measuredHeightWithMargins }, heightMeasureSpec)
        )
    }

    companion object
}
