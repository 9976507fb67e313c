/*
 * Builds a leave dialog of four views: a title, a message, a full-width leave button and a "not
 * now" text. Its own measuring and layout stack the children top to bottom, each centred
 * horizontally, and its height is the sum of the children's heights with margins. Both buttons
 * first report the dismissal, and only the leave button also finishes the hosting activity.
 */
package voice

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.marginTop
import app.ui.base.BaseDialog
import app.ui.createCustomViewDefault
import app.ui.getHeightWithMargins
import app.ui.layoutAt as layoutAligned
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setHorizontalGradientBackground
import app.ui.setMarginsDefaulted
import app.ui.setTextStyle
import app.ui.toPx
import app.ui.toPxInt
import com.cydetro.ralnerix.R

/**
 * Asks before a screen with unsaved work is left: "leave" closes the screen, "not now" keeps it.
 */
class VoiceDialog(context: Context) : BaseDialog(context) {

    private val leaveButton: TextView

    init {
        createCustomViewDefault(init = {
            setMarginsDefaulted(top = 28.toPxInt())
            setText(R.string.leave_title)
            setTextStyle(20f, R.color.color_black_FF1A1A1A, 600)
        })
        createCustomViewDefault(init = {
            setMarginsDefaulted(top = 12.toPxInt())
            setText(R.string.leave_message)
            gravity = Gravity.CENTER
            setTextStyle(16f, R.color.color_black_FF1A1A1A, 400)
        })
        // A width of -1 is MATCH_PARENT, so the button spans the dialog at 44 units high.
        leaveButton = createCustomViewDefault(-1, 44.toPxInt(), init = {
            setMarginsDefaulted(top = 24.toPxInt())
            setText(R.string.give_up)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setFontWeight(600)
            setDebouncedClickListener {
                // When the context is not an Activity, the tap only dismisses the dialog.
                notifyDismissed()
                (context as? Activity)?.finish()
            }
        })
        createCustomViewDefault(init = {
            setMarginsDefaulted(top = 16.toPxInt(), bottom = 20.toPxInt())
            setText(R.string.not_now)
            setTextStyle(16f, R.color.color_black_FF1A1A1A, 400)
            setDebouncedClickListener { notifyDismissed() }
        })
        setPadding(28.toPxInt(), 0, 28.toPxInt(), 0)
    }

    /**
     * The leave button's gradient.
     */
    fun setBtnColors(colors: IntArray) {
        // The radius is half the button's 44 height, so both ends are fully rounded.
        leaveButton.setHorizontalGradientBackground(22.toPx(), colors)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = 0
        children.forEach {
            // Each child starts at the previous child's bottom plus its own top margin. With a
            // title 30 high at top margin 28, the title ends at 58 and the message starts at 58 +
            // 12 = 70.
            it.layoutAligned(0, top + it.marginTop, Gravity.CENTER_HORIZONTAL)
            top = it.bottom
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(children.sumOf { it.getHeightWithMargins() }, heightMeasureSpec))
    }
}
