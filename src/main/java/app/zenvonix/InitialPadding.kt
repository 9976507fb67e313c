/*
 * A dialog, built as a custom view group, with two centred texts and a gradient OK button whose
 * debounced click goes to ConfirmClick with this dialog and its context. The init block adds the
 * three children in display order. onMeasure measures each child with its margins and sums their
 * heights. onLayout then stacks the children top to bottom in that same order, centred
 * horizontally.
 */
package app.zenvonix

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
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
import com.cydetro.singwake.R

/**
 * Shown once the samples are uploaded: the voice is being trained; OK closes the upload screen.
 */
class InitialPadding(context: Context) : BaseDialog(context) {

    init {
        createCustomViewDefault(init = {
            setMarginsDefaulted(top = 28.toPxInt())
            setText(R.string.profile_wait_hint)
            gravity = Gravity.CENTER
            setTextStyle(18f, R.color.color_black_FF1A1A1A, 600)
        })
        createCustomViewDefault(init = {
            setMarginsDefaulted(top = 12.toPxInt())
            setText(R.string.ralnerix_custom_voice_generate_hints)
            gravity = Gravity.CENTER
            setTextStyle(16f, R.color.color_black_FF1A1A1A, 400)
        })
        createCustomViewDefault(-1, 44.toPxInt(), init = {
            setMarginsDefaulted(top = 24.toPxInt(), bottom = 20.toPxInt())
            setText(R.string.ok)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setFontWeight(600)
            setHorizontalGradientBackground(22.toPx(), context.resources.getIntArray(R.array.gradient_1_colors))
            setDebouncedClickListener(ConfirmClick(this@InitialPadding, context))
        })
        // measureChildWithMargins subtracts this horizontal padding, so each child measures
        // against the available width less 56dp.
        setPadding(28.toPxInt(), 0, 28.toPxInt(), 0)
    }

    /**
     * Closes the dialog.
     */
    fun dismiss() = notifyDismissed()

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Each child starts at the previous child's bottom plus its own top margin. For example,
        // the title is placed at 28dp, the hint at 28dp plus the title height plus 12dp, and the
        // button 24dp below the hint.
        var top = 0
        children.forEach {
            it.layoutAligned(0, top + it.marginTop, Gravity.CENTER_HORIZONTAL)
            top = it.bottom
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        // The height is the sum of every child's height with margins, for example 28 plus title,
        // 12 plus hint, and 24 plus 44 plus 20 for the button. resolveSize caps that sum under an
        // AT_MOST spec and replaces it under an EXACTLY spec.
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(children.sumOf { it.getHeightWithMargins() }, heightMeasureSpec))
    }
}
