/*
 * A padded loading panel with a 32dp progress bar above a message line, which MessageTextInit
 * hides at first. onMeasure stacks the two children's heights inside the padding, and onLayout
 * puts the bar at the top padding with the message under it. setMessage shows the message and
 * gives the panel a rounded dark background the first time.
 */
package com.cydetro.ralnerix.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import app.ui.addProgressBar
import app.ui.addTextView
import app.ui.dp
import app.ui.dpF
import app.ui.resolveColor as getColor
import app.ui.getStringRes as getString
import app.ui.layoutAt as layoutWithGravity
import app.ui.heightWithMargins as measuredFullHeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setRoundBackground
import com.cydetro.ralnerix.R

class ProgressLayout(context: Context) : ViewGroup(context) {

    val progressBar: ProgressBar = this.addProgressBar(
        width = 32.dp,
        height = 32.dp,
        initWith = ProgressBarInit
    )

    val messageView: AppCompatTextView = this.addTextView(
        width = ViewGroup.LayoutParams.MATCH_PARENT,
        height = ViewGroup.LayoutParams.WRAP_CONTENT,
        initWith = MessageTextInit
    )
    init {
        val padding = 16.dp
        setPadding(padding, padding, padding, padding)
        // Margins are set on the panel's own layout params, so they apply only once the panel sits
        // in a parent that honours them.
        setMargins(left = 32.dp, right = 32.dp)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        progressBar.layoutWithGravity(0, paddingTop, Gravity.CENTER_HORIZONTAL)
        // The message's top margin (8dp from MessageTextInit) is added by hand because layoutAt is
        // given a plain top coordinate.
        val messageTopMargin = (messageView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        messageView.layoutWithGravity(
            0,
            progressBar.bottom + messageTopMargin,
            Gravity.CENTER_HORIZONTAL
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        val width = widthMeasureSpec
        // measureChildren skips GONE children, so before setMessage the message adds no height:
        // 32dp bar plus 16dp top and 16dp bottom padding gives 64dp.
        val height = progressBar.measuredFullHeight + messageView.measuredFullHeight + paddingTop + paddingBottom
        setMeasuredDimension(width, View.resolveSize(height, heightMeasureSpec))
    }

    fun setMessage(message: String) {
        messageView.visibility = View.VISIBLE
        messageView.text = message
        // The rounded background is applied only while there is none, so repeated messages keep
        // the first background.
        if (background == null) {
            setRoundBackground(cornerRadius = 12.dpF, bgColor = getColor(R.color.black_05))
        }
    }

    fun setMessage(res: Int) {
        // Resolves the string resource and goes through the String overload, which also reveals
        // the message.
        setMessage(getString(res))
    }
}
