/*
 * Draws a rounded white card where the user types an offer code: a title, a single-line input, a
 * full-width divider, and a row with Cancel and Redeem split by a thin vertical line. Children are
 * stacked by hand, each one under the previous child's bottom plus its own top margin. The two
 * button styles are inner classes because their listeners need this layout. RedeemClickListener
 * reads inputField and calls dismissCallback, which the owner must replace because the default
 * does nothing. The keyboard opens when the card is attached to a window and closes when it is
 * detached.
 */
package app.redeem.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import app.ui.ViewBuilders
import app.ui.setStrokedBackground as applyBorderBackground
import app.ui.setStrokedBackground as applyStrokedBackground
import app.ui.getHeightWithMargins
import app.ui.hideKeyboard
import app.ui.layoutAt as layoutAligned
import app.ui.layoutStart
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.showKeyboard
import app.ui.toPx
import app.ui.toPxInt

class RedeemCodeLayout(context: Context) : ViewGroup(context) {
    val titleView: AppCompatTextView = ViewBuilders.createCustomViewDefault(this, style = TitleStyle)
    val inputField: AppCompatEditText = ViewBuilders.createBoxDefault(this, 50.toPxInt(), style = EditTextStyle)
    /**
     * A width of -1 is MATCH_PARENT, giving a half-dp line across the whole card.
     */
    val divider: View = ViewBuilders.createView(this, -1, 0.5.toPxInt(), style = DividerStyle)
    val footerDivider: View = ViewBuilders.createView(this, 0.5.toPxInt(), 52.toPxInt(), style = BackgroundStyle)
    val redeemButton: AppCompatTextView =
        ViewBuilders.createCustomViewDefault(this, -1, -2, style = RedeemButtonStyle())
    val cancelButton: AppCompatTextView =
        ViewBuilders.createCustomViewDefault(this, -1, -2, style = CancelButtonStyle())

    /**
     * Does nothing until the owner assigns a closing action; both the already-VIP path and the
     * launch path in RedeemClickListener call it.
     */
    var dismissCallback: () -> Unit = EmptyCallback

    init {
        // Both import aliases refer to the same setStrokedBackground function; here it gives the
        // card a 20 dp rounded white background.
        applyBorderBackground(radius = 20.toPx(), backgroundColor = resolveColor(R.color.white))
        // The card asks to fill its parent; onMeasure still reports the summed content height
        // through resolveSize.
        layoutParams = ViewGroup.LayoutParams(-1, -1)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        inputField.showKeyboard()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        inputField.hideKeyboard()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (view in arrayOf(titleView, inputField, divider, footerDivider)) {
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // The two buttons share the row below the divider, half the width each.
        val halfWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.EXACTLY)
        // The buttons use measureChild, which ignores margins, with exactly half the width: a 1000
        // px card gives each 500 px, while 1001 px gives 500 each and leaves 1 px uncovered.
        measureChild(cancelButton, halfWidth, heightMeasureSpec)
        measureChild(redeemButton, halfWidth, heightMeasureSpec)
        // footerDivider and cancelButton share the button row, so only redeemButton stands for
        // that row; e.g. 60 + 86 + 27 + 48 gives a 221 px card before resolveSize.
        val height = listOf(titleView, inputField, divider, redeemButton).sumOf { it.getHeightWithMargins() }
        setMeasuredDimension(widthMeasureSpec, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Each top reads the bottom of the child laid out just before it, so this order of calls
        // is required.
        titleView.layoutAligned(0, titleView.marginTop, Gravity.CENTER_HORIZONTAL)
        inputField.layoutAligned(0, titleView.bottom + inputField.marginTop, Gravity.CENTER_HORIZONTAL)
        divider.layoutAligned(0, inputField.bottom + divider.marginTop, Gravity.START)
        // Starts at the divider's bottom in the middle of the width, between the two half-width
        // buttons.
        footerDivider.layoutAligned(0, divider.bottom, Gravity.CENTER_HORIZONTAL)
        cancelButton.layoutStart(0, divider.bottom)
        // Cancel sits at the start and Redeem is end-aligned, so with half-width buttons they meet
        // at the centre line.
        redeemButton.layoutAligned(0, divider.bottom, Gravity.END)
    }

    private object TitleStyle : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            textView.setMargins(top = 28.toPxInt())
            textView.setTextColor(textView.resolveColor(R.color.text_primary))
            textView.setFontWeight(600)
            textView.setText(R.string.redeem_input_hint)
            textView.textSize = 20f
        }
    }

    private object EditTextStyle : (EditText) -> Unit {
        override fun invoke(editText: EditText) {
            // The three values set the left, top and right margins of 16, 18 and 16 dp.
            editText.setMargins(16.toPxInt(), 18.toPxInt(), 16.toPxInt())
            editText.setTextColor(editText.resolveColor(R.color.text_primary))
            editText.applyBorderBackground(
                radius = 12.toPx(),
                backgroundColor = editText.resolveColor(R.color.text_hint)
            )
            editText.setSingleLine(true)
            editText.gravity = Gravity.CENTER
            editText.textSize = 18f
            // Single line with a Done key; no editor action listener is set here, so the code is
            // read when Redeem is tapped.
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
        }
    }

    private object DividerStyle : (View) -> Unit {
        override fun invoke(view: View) {
            view.setMargins(top = 26.toPxInt())
            view.setBackgroundColor(view.resolveColor(R.color.divider))
        }
    }

    private object BackgroundStyle : (View) -> Unit {
        override fun invoke(view: View) {
            view.setBackgroundColor(view.resolveColor(R.color.divider))
        }
    }

    /**
     * This is an inner class because the click listener needs this@RedeemCodeLayout to read the
     * input and to dismiss.
     */
    private inner class RedeemButtonStyle : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            textView.setPadding(0, 14.toPxInt(), 0, 14.toPxInt())
            textView.setTextColor(textView.resolveColor(R.color.text_primary))
            textView.applyStrokedBackground()
            textView.setFontWeight(600)
            textView.setText(R.string.redeem)
            textView.textSize = 16f
            // 17 is Gravity.CENTER; the 14 dp vertical padding sets the height of the button row.
            textView.gravity = 17
            textView.setDebouncedClickListener(RedeemClickListener(this@RedeemCodeLayout, textView))
        }
    }

    private inner class CancelButtonStyle : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            textView.setPadding(0, 14.toPxInt(), 0, 14.toPxInt())
            textView.setTextColor(textView.resolveColor(R.color.text_secondary))
            textView.applyStrokedBackground()
            textView.setFontWeight(600)
            textView.setText(R.string.action_cancel)
            textView.textSize = 16f
            textView.gravity = 17
            // The cancel handler also receives this layout, which is why this style is an inner
            // class too.
            textView.setDebouncedClickListener(ActionClickHandler(this@RedeemCodeLayout))
        }
    }

    /**
     * A no-op default, so calling dismissCallback before an owner sets it is harmless.
     */
    private object EmptyCallback : () -> Unit {
        override fun invoke() {
        }
    }
}
