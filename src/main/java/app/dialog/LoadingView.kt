/*
 * A padded view group stacks a white indeterminate progress bar above a message line, and the
 * message stays hidden until setMessage gives it text. onMeasure adds both children's heights with
 * margins to the vertical padding. onLayout places the bar at the top padding and the message
 * below it, offset by its top margin. setMessage adds the rounded card background on its first
 * call, so a bare spinner has no card.
 */
package app.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import app.R
import app.ui.createCustomView
import app.ui.createProgressBar
import app.ui.dp
import app.ui.dpF
import app.ui.getHeightWithMargins
import app.ui.getStringRes
import app.ui.getVerticalPadding
import app.ui.layoutAligned
import app.ui.resolveColor
import app.ui.setMargins
import app.ui.setStrokedBackground

/**
 * These sizes are in dp and are converted with dp or dpF where they are used.
 */
private const val MARGIN_HORIZONTAL = 32
private const val PADDING = 16
private const val CORNER_RADIUS = 12

class LoadingView(context: Context) : ViewGroup(context) {
    object ProgressStyle : (ProgressBar) -> Unit {
        override fun invoke(progressBar: ProgressBar) {
            progressBar.apply {
                indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
            }
        }
    }

    object MessageStyle : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            textView.apply {
                setMargins(top = 8.dp)
                setTextSize(14f)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                // The message starts hidden, and only setMessage makes it visible.
                visibility = View.GONE
            }
        }
    }

    private val progressBar = createProgressBar(32.dp, 32.dp, block = ProgressStyle)
    val messageView = createCustomView(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        block = MessageStyle
    )

    init {
        val padding = PADDING.dp
        setPadding(padding, padding, padding, padding)
        setMargins(left = MARGIN_HORIZONTAL.dp, right = MARGIN_HORIZONTAL.dp)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        // Example: the 32dp bar, plus the message height and its 8dp top margin, plus 16dp of
        // padding at top and bottom.
        val contentHeight = progressBar.getHeightWithMargins() + messageView.getHeightWithMargins()
        val paddingVertical = getVerticalPadding()

        val measuredHeight = contentHeight + paddingVertical

        setMeasuredDimension(widthMeasureSpec, resolveSize(measuredHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var currentTop = paddingTop

        progressBar.layoutAligned(0, currentTop, Gravity.CENTER_HORIZONTAL)

        val topMargin = (messageView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        // The message is placed from the bar's actual bottom rather than from a fixed offset, so a
        // change in bar size moves the message too.
        currentTop = progressBar.bottom + topMargin
        messageView.layoutAligned(0, currentTop, Gravity.CENTER_HORIZONTAL)
    }

    fun setMessage(@StringRes messageId: Int) = setMessage(getStringRes(messageId))

    fun setMessage(message: String) {
        messageView.apply {
            visibility = View.VISIBLE
            this.text = message
        }

        // The background is created only once, so later messages keep the same card.
        if (background == null) {
            setStrokedBackground(
                CORNER_RADIUS.dpF,
                color = resolveColor(R.color.cardBackground)
            )
        }
    }
}
