/*
 * Builds a dialog body that stacks a title, a link text, a confirm button and a cancel button,
 * each styled by a function object, in the order they are created. onMeasure sums the child
 * heights with margins, and onLayout stacks the children top to bottom in that same order,
 * centered horizontally. The confirm button runs confirmCallback and then notifies dismissal. The
 * cancel button calls finishAffinity, so the context must be an Activity.
 */
package app.main.nav

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.marginTop
import app.ui.base.BaseDialog
import app.ui.base.createLinkText
import com.cydetro.ralnerix.R
import app.ui.createCustomViewDefault
import app.ui.getHeightWithMargins
import app.ui.layoutAt as layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setHorizontalGradientBackground
import app.ui.setMarginsDefaulted
import app.ui.setStrokedBackground
import app.ui.setTextStyle
import app.ui.toPx
import app.ui.toPxInt
import app.ui.withAlpha

class ConfirmDialogView(context: Context) : BaseDialog(context) {
    init {
        createCustomViewDefault(init = TitleStyler)
        createLinkText().setMarginsDefaulted(top = toPxInt(24))
        createCustomViewDefault(-1, toPxInt(44), init = MessageTextStyler(context,
                this@ConfirmDialogView))
        createCustomViewDefault(-1, toPxInt(44), init = CancelButtonStyler(context))
        setPadding(toPxInt(28), 0, toPxInt(28), 0)

    }

    /**
     * Each child's top is the previous child's bottom plus its own top margin; the first child
     * sits at 0 plus its top margin, and the next starts where that one ends.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = 0
        children.forEach {
            it.layoutAligned(0, top + it.marginTop, Gravity.CENTER_HORIZONTAL)
            top = it.bottom
        }
    }

    /**
     * The summed height is resolved against the spec, so an AT_MOST limit caps it and an EXACTLY
     * spec replaces it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(children.sumOf { it.getHeightWithMargins() }, heightMeasureSpec))
    }

    /**
     * Styles the confirm button; the dialog reference lets ConfirmClick read confirmCallback at
     * tap time.
     */
    class MessageTextStyler(private val context: Context, private val view: ConfirmDialogView) : Function1<TextView, Unit> {
        override fun invoke(textView: TextView) {
            textView.run {
                setMarginsDefaulted(top = toPxInt(24))
                setText(R.string.active_tip)
                gravity = Gravity.CENTER
                setHorizontalGradientBackground(toPx(22), this@MessageTextStyler.context.resources.getIntArray(R.array.active_button_gradient))
                setTextColor(resolveColor(R.color.color_black_FF1A1A1A))
                setFontWeight(600)
                setDebouncedClickListener(ConfirmClick(view))
            }
        }
    }

    object TitleStyler : Function1<TextView, Unit> {
        override fun invoke(textView: TextView) {
            textView.run {
                setMarginsDefaulted(top = toPxInt(28))
                setText(R.string.active_tip_title)

                setTextStyle(18f, R.color.color_black_FF1A1A1A, 600)
            }
        }
    }

    /**
     * Holds a Context because the cancel tap calls finishAffinity on it.
     */
    class CancelButtonStyler(private val context: Context) : Function1<TextView, Unit> {
        override fun invoke(textView: TextView) {
            textView.run {
                setMarginsDefaulted(top = toPxInt(6), bottom = toPxInt(16))
                setText(R.string.active_temp)
                setFontWeight(600)
                gravity = Gravity.CENTER
                setTextColor(withAlpha(resolveColor(R.color.color_black_FF1A1A1A), .6f))
                setStrokedBackground(toPx(22))

                setDebouncedClickListener(FinishAffinityClick(this@CancelButtonStyler.context))
            }
        }
    }

    /**
     * Defaults to a no-op and is read on each confirm tap, so assigning it at any point before the
     * tap takes effect.
     */
    var confirmCallback: () -> Unit = {}
}
