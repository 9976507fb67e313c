/*
 * Builds a delete confirmation with a title, a body message, and a row holding a cancel button and
 * a confirm button side by side. Measuring sizes the title and body against the full width, then
 * gives each button an exact half of the width that remains after all button margins. Layout
 * stacks the title, body and cancel button from their measured bottoms, so it relies on measuring
 * having run first. Tapping confirm passes the view model's getMyVoice() result to the listener,
 * if one is set.
 */
package com.cydetro.ralnerix.ui.myvoice

import E5.VoiceViewModel
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.forEach
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import app.ui.addTextView
import app.ui.dp
import app.ui.dpF
import app.ui.fontWeight
import app.ui.resolveColor as getColor
import app.ui.getStringRes as getString
import app.ui.layoutHeight
import app.ui.rightWithMargin as layoutRight
import app.ui.layoutWidth
import app.ui.layoutAt as layoutWithGravity
import app.ui.setClickListener
import app.ui.setGradientBackground
import app.ui.padding as setPaddingWith
import app.ui.setStrokedBackground as setStrokeBackground
import app.ui.padding as updatePaddingWith
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import t5.ConfirmListener

class DeleteConfirmLayout(context: Context) : BaseSheetLayout(context) {
    /**
     * While this is null, tapping confirm has no effect.
     */
    var listener: ConfirmListener? = null
    private val viewModel: VoiceViewModel by (context as ComponentActivity).viewModels()
    private val titleView = addTextView(-1, -2) {
        it.updatePaddingWith(20.dp, 25.dp, 20.dp)
        // The title comes from a formatted string resource, with another string resource filled in
        // as its argument.
        it.setText(context.getString(2131886470, it.getString(2131886532)))
        it.textSize = 24f
        it.gravity = Gravity.CENTER_HORIZONTAL
        it.fontWeight = 600
        it.setTextColor(Color.WHITE)
    }
    private val bodyView = addTextView(-1, -2) {
        it.updatePaddingWith(30.dp, 20.dp, 30.dp)
        it.textSize = 16f
        it.gravity = Gravity.CENTER_HORIZONTAL
        it.setText(R.string.i_record_this_item_delete)
        it.setTextColor(it.getColor(R.color.colorTextPrimary))
    }
    private val cancelButton = addTextView(-1, 44.dp) {
        it.updatePaddingWith(30.dp, 24.dp, bottom = 30.dp)
        it.textSize = 16f
        it.gravity = Gravity.CENTER
        it.setText(android.R.string.cancel)
        it.setTextColor(Color.WHITE)
        it.fontWeight = 600
        it.setStrokeBackground(22.dpF, null, 1.5.dp, it.getColor(R.color.color_line_white))
        it.setClickListener(::cancel)
    }


    private val confirmButton = addTextView(-1, 44.dp) {
        it.textSize = 16f
        it.gravity = Gravity.CENTER
        it.setPaddingWith(16.dp, 24.dp, 30.dp, 30.dp)
        it.setText(R.string.i_record_delete_it)
        it.setTextColor(Color.WHITE)
        it.fontWeight = 600
        // The gradient colors are read from an array resource each time this layout is built.
        val colors = context.resources.getIntArray(R.array.gradient_1_colors)
        it.setGradientBackground(22.dpF, colors)
        // The value is read at tap time, not when the layout is created.
        it.setClickListener { listener?.onClick(viewModel.getMyVoice()) }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleView.layoutWithGravity(0, titleView.marginTop, Gravity.CENTER_HORIZONTAL)
        bodyView.layoutWithGravity(bodyView.marginLeft, titleView.bottom + bodyView.marginTop, Gravity.START)
        cancelButton.layoutWithGravity(cancelButton.marginLeft, bodyView.bottom + cancelButton.marginTop, Gravity.START)
        // Confirm starts after cancel's right edge plus confirm's left margin and reuses cancel's
        // top, which keeps both buttons in one row.
        confirmButton.layoutWithGravity(cancelButton.layoutRight + confirmButton.marginLeft, cancelButton.top, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The title and body are measured against the full width specs with no space counted as
        // used.
        for (child in children.filter { it != confirmButton && it != cancelButton }) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // The two buttons share the remaining width equally.
        val w = confirmButton.marginLeft + confirmButton.marginRight + cancelButton.marginLeft + cancelButton.marginRight
        // For example, a width of 360 with button margins summing to 40 gives (360 - 40) / 2 = 160
        // per button, and integer division drops any odd pixel.
        val size = (MeasureSpec.getSize(widthMeasureSpec) - w) / 2
        val cw = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        // measureChild does not subtract margins, so each button gets exactly the computed width.
        measureChild(cancelButton, cw, heightMeasureSpec)
        measureChild(confirmButton, cw, heightMeasureSpec)
        var height = 0
        // Confirm is skipped because it shares cancel's row, so the row's height is counted once,
        // through cancel.
        forEach { if (it != confirmButton) height += it.layoutHeight }
        // resolveSize uses the exact size for an EXACTLY spec and caps the summed height for an
        // AT_MOST spec.
        val sizeHeight = resolveSize(height, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, sizeHeight)
    }

    companion object {
        const val defaultValue = 0
    }
}
