/*
 * Builds a help-ticket screen with a logo, a title centered horizontally, and a list below them.
 * The list is a ConcatAdapter that joins the ticket-type delegate with a footer holding the submit
 * button. The view model's inputs follow the same index order as ticketTypes, so an empty input at
 * index i is reported with that entry's hint. A successful submit hides the keyboard, validates
 * the inputs, records them through track, shows a long toast and then dispatches a back press.
 */
package com.cydetro.ralnerix.ui.more.help.ticket

import I5.TicketType
import I5.TicketTypeDelegate
import I5.TicketViewModel
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.ConcatAdapter
import app.ui.HeaderAdapter as TicketFooterDelegate
import app.ui.addRecyclerView
import app.ui.addTextView
import app.ui.dp
import app.ui.dpF
import app.ui.fontWeight
import app.ui.resolveColor as getColor
import app.ui.hideKeyboard
import app.ui.layoutAt
import app.ui.layoutHeight
import app.ui.layoutAt as layoutWithGravity
import app.ui.setClickListener
import app.ui.padding as setPaddingWith
import app.ui.setRoundedBackground
import com.cydetro.ralnerix.R
import com.cydetro.common.showTip
import e6.track
import app.ui.addImageView
import app.ui.base.createTitleView as addTitleView

class TicketLayout(context: Context) : ViewGroup(context) {
    /**
     * The view model is scoped to the hosting activity, so it is shared with anything else using
     * the same activity. The `as` cast throws if the context is not a ComponentActivity.
     */
    private val viewModel: TicketViewModel by (context as ComponentActivity).viewModels()
    /**
     * submit looks up these entries by input index, so there must be at least as many entries as
     * there are view model inputs.
     */
    private val ticketTypes = arrayOf(
        TicketType(R.string.i_file_help_and_support, R.string.i_help_hint_refunds),
        TicketType(R.string.i_file_account_review_report, R.string.i_help_hint_review_report),
        TicketType(R.string.i_file_payment_issues, R.string.i_help_hint_suggestions),
    )
    private val logoView = addImageView(R.drawable.ic_ticket_logo)
    private val titleView = addTitleView(R.string.i_help_ticket)
    /**
     * The button is created as a child of this view and then handed to the footer adapter, which
     * places it below the ticket-type entries.
     */
    private val submitButton = addTextView(-1, 54.dp, false).also {
        it.setPaddingWith(16.dp, 32.dp, 16.dp, 32.dp)
        it.setText(R.string.i_help_identify_and_submit)
        it.textSize = 16f
        it.gravity = Gravity.CENTER
        it.setTextColor(it.getColor(R.color.purple_500))
        it.fontWeight = 600
        it.setRoundedBackground(26.dpF, Color.WHITE)
        it.setClickListener { submit() }
    }
    private val recyclerView = addRecyclerView().also {
        it.adapter = ConcatAdapter(TicketTypeDelegate(ticketTypes), TicketFooterDelegate(submitButton))
        it.overScrollMode = OVER_SCROLL_NEVER
    }

    // Every input must be filled and the second one must be a valid e-mail before the ticket is reported.
    private fun submit() {
        hideKeyboard()
        // The return inside this inline lambda leaves submit itself, so only the hint for the
        // first empty input is shown.
        viewModel.inputs.forEachIndexed { index, s ->
            if (s.isEmpty()) {
                showTip(ticketTypes[index].hint)
                return
            }
        }
        val email = viewModel.inputs[1]
        val x = "^([\\w.-]+)@[a-zA-Z\\d.-]+\\.[a-zA-Z]{2,}\$"
        if (!Regex(x).matches(email)) {
            showTip(R.string.i_login_email_error)
            return
        }
        track("more_ticket_submit", info = "" + viewModel.inputs[0] + "#" + viewModel.inputs[1] + "#" + viewModel.inputs[2])
        Toast.makeText(context, R.string.i_help_submit_successfully, Toast.LENGTH_LONG).show()
        (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        logoView.layoutAt(0, 0)
        titleView.layoutWithGravity(0, 0, Gravity.CENTER_HORIZONTAL)
        // The list starts below the logo's bottom edge, offset by the list's own top margin.
        recyclerView.layoutWithGravity(recyclerView.marginLeft, logoView.bottom + recyclerView.marginTop, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(logoView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // The logo's height is passed as height already used, so the list is measured against only
        // the space left below it.
        measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, logoView.layoutHeight)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

}
