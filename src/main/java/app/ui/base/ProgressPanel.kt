package app.ui.base

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import app.ui.createCustomViewDefault
import app.ui.createProgressBar
import app.ui.getHeightWithMargins
import app.ui.getStringRes
import app.ui.getVerticalPadding
import app.ui.layoutAligned
import app.ui.resolveColor
import app.ui.setMarginsDefaulted
import app.ui.setStrokedBackground
import app.ui.toPx
import app.ui.toPxInt
import androidx.appcompat.widget.AppCompatTextView

/**
 * Progress panel used for loading indicators that display a progress bar
 * and a message.
 *
 * @param context Context used to create and host the views.
 */
class ProgressPanel(
    context: Context
) : ViewGroup(context) {

    /** Progress bar shown above the message text. */
    val progressBar: ProgressBar = createProgressBar(
        width = 32.toPxInt(),
        height = 32.toPxInt(),
        block = ProgressBarTintStyle
    )

    /** Text view displaying the progress message. */
    val messageView: AppCompatTextView = createCustomViewDefault(
        width = -1,
        height = -2,
        configuration = ProgressPanelMessageStyle
    )

    /**
     * 16dp of padding surrounds both children, and the 32dp side margins apply to this panel
     * inside its parent.
     */
    init {
        // Set padding around content.
        setPadding(16.toPxInt(), 16.toPxInt(), 16.toPxInt(), 16.toPxInt())
        setMarginsDefaulted(left = 32.toPxInt(), right = 32.toPxInt())
    }

    /** Lays out the progress bar and message horizontally centered. */
    final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Position the progress bar below the top padding.
        progressBar.layoutAligned(0, paddingTop, Gravity.CENTER_HORIZONTAL)

        // Position the message below the progress bar and its margin.
        val messageTopMarginPx = (messageView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        // Example at density 3: a padding of 48px plus a 96px bar gives a bar bottom of 144, and
        // adding the 24px margin places the message top at 168.
        val messageTop = progressBar.bottom + messageTopMarginPx
        messageView.layoutAligned(0, messageTop, Gravity.CENTER_HORIZONTAL)
    }

    /** Measures all child views for the progress panel. */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        // The height is both children with their margins plus vertical padding. resolveSize caps
        // it under AT_MOST and uses an EXACTLY size as given.
        val childrenHeight = progressBar.getHeightWithMargins() + messageView.getHeightWithMargins()
        val resolvedWidth = widthMeasureSpec
        val resolvedHeight = resolveSize(
            childrenHeight + getVerticalPadding(),
            heightMeasureSpec
        )

        setMeasuredDimension(resolvedWidth, resolvedHeight)
    }

    /**
     * Sets the message displayed in the progress panel.
     *
     * @param message Message text.
     */
    fun setMessage(message: String) {
        // The stroked background is added only on the first call. Later calls only change the
        // text, and an existing background is never replaced.
        messageView.text = message

        // Check if background is not set.
        if (background != null) return

        // Set bordered background.
        setStrokedBackground(6.toPx(), resolveColor(2131099680))
    }

    /**
     * Sets the message using a string resource.
     *
     * @param messageResId String resource message.
     */
    fun setMessage(@StringRes messageResId: Int) {
        // This resolves the resource and then delegates, so both overloads share the background
        // setup.
        setMessage(getStringRes(messageResId))
    }

    /**
     * Styles the progress bar with a tinted color.
     */
    private object ProgressBarTintStyle : (ProgressBar) -> Unit {

        /** Applies a tint color to the progress bar. */
        override fun invoke(progressBar: ProgressBar) {
            val color = progressBar.resolveColor(2131099695)
            // Only the indeterminate drawable is tinted.
            progressBar.indeterminateTintList = ColorStateList.valueOf(color)
        }
    }

    /**
     * Styles the progress panel message.
     */
    private object ProgressPanelMessageStyle : (TextView) -> Unit {
        /** Applies message text styling and margins. */
        override fun invoke(messageTextView: TextView) {
            // onLayout reads this top margin back to space the message below the progress bar.
            messageTextView.setMarginsDefaulted(
                top = 8.toPxInt(),
            )
            messageTextView.textSize = 14f
            messageTextView.setTextColor(messageTextView.resolveColor(2131100519))
            messageTextView.gravity = Gravity.CENTER
        }
    }
}
