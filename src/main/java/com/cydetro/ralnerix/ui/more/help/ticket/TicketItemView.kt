/*
 * Renders one question of the ticket form as a title with an answer field under it, and keeps what
 * the user types in the activity's TicketViewModel. bind fills the title and hint from a
 * TicketItem and restores the answer stored at the given index. It then listens for edits so that
 * each change is written back to that same index. Since the view can be bound again for another
 * index, bind swaps out the previous watcher first. Measuring stacks all children and adds up
 * their heights.
 */
package com.cydetro.ralnerix.ui.more.help.ticket

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import ticketform.TicketItem
import ticketform.TicketViewModel
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.dpF
import app.ui.editText
import app.ui.layoutAt as layout
import app.ui.setMarginsDefaulted as margins
import app.ui.setStrokedBackground as setStrokeBackground
import app.ui.textView
import app.ui.heightWithMargins as totalHeight

class TicketItemView(context: Context) : ViewGroup(context) {

    /**
     * The context is cast when the view is created, so it must be a ComponentActivity. The
     * ViewModel itself is fetched on first use, and every view in the same activity gets the same
     * instance.
     */
    private val viewModelLazy = (this.context as ComponentActivity).viewModels<TicketViewModel>()

    private val viewModel: TicketViewModel get() = viewModelLazy.value

    private val titleView = textView(-1, -2, TicketTitleStyle)

    private val answerInput = editText(-1, -2, InputTextStyle)

    init {
        layoutParams = MarginLayoutParams(-1, -2)
    }

    private var answerWatcher: TextWatcher? = null

    /**
     * index picks the slot in viewModel.answers that this field reads from and writes to.
     */
    fun bind(data: TicketItem, index: Int) {
        titleView.text = data.title
        answerInput.run {
            hint = data.hint
            // The watcher of an earlier bind is removed and the saved answer restored before the
            // watcher below is added, so this setText is reported through neither.
            answerWatcher?.let(this::removeTextChangedListener)
            setText(viewModel.answers[index])
            answerWatcher = object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every keystroke replaces the stored answer with the field's full current
                    // text.
                    viewModel.answers[index] = s.toString()
                }

                override fun afterTextChanged(s: Editable?) = Unit
            }.also(this::addTextChangedListener)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleView.layout(titleView.marginLeft, titleView.marginTop, Gravity.START)
        answerInput.layout(answerInput.marginLeft, titleView.bottom + answerInput.marginTop, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in children) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // The height is the sum of each child's totalHeight, fitted to the parent's spec by
        // resolveSize.
        setMeasuredDimension(widthMeasureSpec, resolveSize(children.sumOf { it.totalHeight }, heightMeasureSpec))
    }

    companion object {

        private val TicketTitleStyle: TextView.() -> Unit = {
            margins(left = 16.dp, top = 24.dp)
            textSize = 14f
            setTextColor(0xFFFFFFFF.toInt())
        }

        private val InputTextStyle: EditText.() -> Unit = {
            margins(16.dp, 8.dp, 16.dp)
            setPadding(16.dp, 12.dp, 16.dp, 12.dp)
            textSize = 12f
            setHintTextColor(color(R.color.hint))
            setStrokeBackground(color = color(R.color.strokeInput), strokeWidth = 0.5.dp, radius = 12.dpF)
        }
    }
}
