package com.cydetro.ralnerix.ui.more.copyright

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.ConcatAdapter
import com.cydetro.ralnerix.R
import com.cydetro.common.LifecycleViewGroup
import com.cydetro.common.showToast
import copyright.CopyrightAdapter
import copyright.CopyrightItem
import copyright.CopyrightViewModel
import dialog.LoadingDialog
import app.ui.HeaderAdapter as SingleViewAdapter
import app.ui.setDebouncedClickListener as click
import app.ui.dimenPx
import app.ui.dimenPxF
import app.ui.resolveColor as getColor
import app.ui.getStringRes as getString
import app.ui.hideKeyboard
import app.ui.layoutAt
import app.ui.setMarginsDefaulted as margins
import app.ui.measuredHeightWithMargins
import app.ui.recyclerView
import app.ui.roundBackground
import app.ui.setFontWeight
import app.ui.textView
import header.headerIcon
import app.ui.base.createTitleView as headerTitle

class CopyrightLayout(context: Context) : LifecycleViewGroup(context) {
    /**
     * Entry i is stored at inputs[i] and appears at adapter position i + 1. The third entry, index
     * 2, is the one checked as an email.
     */
    private val items = arrayOf(
        CopyrightItem(R.string.authorization_name, R.string.enter_name),
        CopyrightItem(R.string.authorless_works_name, R.string.enter_work_name),
        CopyrightItem(R.string.email_title, R.string.enter_email),
        CopyrightItem(R.string.registration_information, R.string.enter_contact)
    )

    private val viewModel by (this.context as ComponentActivity).viewModels<CopyrightViewModel>()

    /**
     * Created only when first shown, on the first loading state.
     */
    private val progressDialog by lazy { LoadingDialog(context) }

    private val iconView = headerIcon(R.drawable.title_copyright)

    private val titleView = headerTitle(R.string.copyright)

    /**
     * Not attached to this group; the list hosts it through a single-view adapter.
     */
    private val subtitleView = textView(attach = false) {
        margins(bottom = dimenPx(24))
        textSize = 12f
        setTextColor(getColor(R.color.focus_disabled))
        setFontWeight(400)
        text = context.getString(R.string.support_fields, getString(R.string.edit))
    }

    private val submitButton = textView(-1, dimenPx(50), false) {
        margins(top = dimenPx(16), bottom = dimenPx(32))
        setText(R.string.submit)
        textSize = 20f
        gravity = Gravity.CENTER
        setTextColor(getColor(R.color.purple_500))
        setFontWeight(600)
        // A radius of 25dp is half the 50dp height, so the ends are fully round.
        roundBackground(Color.WHITE, dimenPxF(25))
        click { submit() }
    }

    private val listView = recyclerView {
        setPadding(dimenPx(16), dimenPx(6), dimenPx(16), 0)
        clipToPadding = false
        // Positions are: 0 for the subtitle, 1 to 4 for the items and 5 for the button.
        adapter = ConcatAdapter(
            SingleViewAdapter(subtitleView),
            CopyrightAdapter(items),
            SingleViewAdapter(submitButton)
        )
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun onReady() {
        // The observer follows this group's lifecycle, and null states are ignored.
        viewModel.submitState.observe(this) { model ->
            if (model != null) {
                when {
                    model.isLoading() -> progressDialog.show()
                    model.isSuccess() -> {
                        // The dialog is dismissed immediately so it is gone before the activity
                        // finishes.
                        progressDialog.dismissNow()
                        (context as? ComponentActivity)?.finish()
                    }
                    else -> progressDialog.dismiss()
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        iconView.layoutAt(iconView.marginLeft, iconView.marginTop, Gravity.START)
        titleView.layoutAt(titleView.marginLeft, titleView.marginTop, Gravity.CENTER_HORIZONTAL)
        listView.layoutAt(listView.marginLeft, titleView.bottom + listView.marginTop, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The icon and title are measured without margins.
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec)
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        // The title's height with margins counts as used space, so the list gets the rest, e.g.
        // 800px minus a 60px title leaves up to 740px, less the list's own margins.
        measureChildWithMargins(listView, widthMeasureSpec, 0, heightMeasureSpec, titleView.measuredHeightWithMargins)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private fun submit() {
        hideKeyboard()
        // The first empty field is reported and refreshed
        for ((index, it) in items.withIndex()) {
            // The adapter position is index + 1 because the subtitle sits at 0, e.g. an empty
            // email at index 2 refreshes position 3. Payload 1 lets the adapter do a partial
            // rebind.
            if (viewModel.inputs[index].isEmpty()) {
                showToast(it.hintRes)
                listView.adapter?.notifyItemChanged(index + 1, 1)
                return
            }
        }
        val email = viewModel.inputs[2]
        if (email.matches("^([\\w.-]+)@[a-zA-Z\\d.-]+\\.[a-zA-Z]{2,}$".toRegex())) {
            viewModel.submit()
        } else {
            showToast(R.string.enter_valid_email)
        }
    }
}
