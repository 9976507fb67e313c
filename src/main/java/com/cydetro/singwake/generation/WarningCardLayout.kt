/*
 * Shows a 48dp-high strip on the bg_info colour, holding a warning icon, a message and a close
 * icon in one row, each vertically centred. onMeasure sizes both icons first, then gives the
 * message the width they leave. onLayout chains the views left to right, each one starting where
 * the previous one ends.
 */
package com.cydetro.singwake.generation

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.marginLeft
import com.cydetro.singwake.R
import app.ui.dp
import app.ui.imageView
import app.ui.layoutAt as layoutByRuler
import app.ui.measuredWidthWithMargins
import app.ui.setDebouncedClickListener as onClick
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import app.ui.base.imageTextView

class WarningCardLayout(context: Context) : ViewGroup(context) {

    private val iconView = imageView(initializer = WarningIconInitializer)
    private val messageView = textView(
        ViewGroup.LayoutParams.MATCH_PARENT,
        48.dp,
        initializer = WarningTextInitializer
    )
    /**
     * The 10dp end margin is part of measuredWidthWithMargins, so it is taken out of the message's
     * width. Taps are handed to CloseWarningClickHandler with this card.
     */
    private val actionIconView = imageTextView(R.drawable.ic_close_small, this) {
        setMargins(marginEnd = 10.dp)
        onClick(CloseWarningClickHandler(this@WarningCardLayout))
    }

    init {
        layoutParams = MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            48.dp
        )
        setBackgroundResource(R.color.bg_info)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        iconView.layoutByRuler(iconView.marginLeft, 0, Gravity.CENTER_VERTICAL)
        // The message starts after the icon's right edge plus its own 12dp start margin. With a
        // 16dp icon margin and a 24dp icon, that is 52dp.
        messageView.layoutByRuler(iconView.right + messageView.marginLeft, 0, Gravity.CENTER_VERTICAL)
        // The close icon starts exactly at the message's right edge.
        actionIconView.layoutByRuler(messageView.right, 0, Gravity.CENTER_VERTICAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The icons must be measured first, because the message's used width reads their measured
        // widths. For example, a 360dp card with icons taking 40dp and 34dp leaves 286dp, and the
        // message's own 20dp of margins brings that down to 266dp.
        children.filter { it != messageView }.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        // The message takes the width left over by both icons.
        measureChildWithMargins(
            messageView,
            widthMeasureSpec,
            iconView.measuredWidthWithMargins + actionIconView.measuredWidthWithMargins,
            heightMeasureSpec,
            0
        )

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
