/*
 * Helpers for hand-written views: laying out children by measured size, reading margins, resolving
 * resources, toggling visibility and the keyboard, and installing inset handling. applyInsets
 * snapshots starting padding and margins and hands them with an applier such as
 * InsetsMarginApplier to an InsetsListener. Layout helpers read measured sizes, so measure must
 * run first.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.children
import kotlin.math.roundToInt

fun TextView.centerCompoundDrawables() {
    // Requires a laid-out TextView. Example: width 200, line width 100 and padding 10 give leftPad
    // 90, so a 20px left drawable moves right by 35.
    val leftPad = measuredWidth - layout.getLineWidth(0) - compoundDrawablePadding
    compoundDrawables[0]?.let {
        val moveBy = (leftPad - it.intrinsicWidth) / 2
        it.bounds.offset(moveBy.toInt(), 0)
    }
    compoundDrawables[2]?.let {
        val moveBy = (leftPad - it.intrinsicWidth) / 2
        it.bounds.offset(-moveBy.toInt(), 0)
    }
}

fun View.applyVerticalMargins(flags: Int) {
    // bit 2 skips the top inset, bit 8 skips the bottom inset
    val topMargin = (flags and 2) == 0
    val bottomMargin = (flags and 8) == 0
    applyInsets(
        InsetsMarginApplier(
            false,
            topMargin,
            false,
            bottomMargin
        )
    )
}

fun View.applyInsets(block: (View, WindowInsets, InitialPadding, InitialMargin) -> Unit) {
    // Starting values are captured once here, so each inset pass adds to these values and not to
    // the results of earlier passes.
    val initPadding = InitialPadding(
        paddingLeft,
        paddingTop,
        paddingRight,
        paddingBottom,
    )
    // Layout params must be MarginLayoutParams before this call, or it throws.
    val layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams) ?: throw IllegalArgumentException(
        "Invalid view layout params $this"
    )
    val initMargin = InitialMargin(
        layoutParams.leftMargin,
        layoutParams.topMargin,
        layoutParams.rightMargin,
        layoutParams.bottomMargin,
    )
    val listener = InsetsListener(block, initPadding, initMargin)
    setOnApplyWindowInsetsListener(listener)

    // An attached view asks for insets at once, while a detached view defers to an
    // AttachStateListener.
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(AttachStateListener())
    }
}

/**
 * Integer midpoint: top 10 and bottom 31 give 20.
 */
fun View.getCenterY(): Int = (bottom + top) / 2

fun View.resolveColor(colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

fun View.getDimensionPixels(resId: Int): Int = resources.getDimension(resId).roundToInt()

fun View.getDrawableRes(resId: Int): Drawable = ContextCompat.getDrawable(context, resId)!!

fun View.getMeasuredHalfHeight(): Int = measuredHeight / 2

val View?.heightWithMargins: Int
    get() {
        // A null, parentless or GONE view counts as 0.
        if (this == null) return 0
        if (this.parent == null) return 0
        if (visibility == View.GONE) return 0
        val margins = getVerticalMargins()
        return margins + measuredHeight
    }

fun View.getHorizontalMargins(): Int {
    val start = (this.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
    val end = (this.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
    return start + end
}

fun View.getVerticalMargins(): Int {
    val top = (this.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    val bottom = (this.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    return top + bottom
}

fun ViewGroup.getVerticalPadding(): Int = paddingBottom + paddingTop

fun View.getStringRes(@StringRes id: Int): String = this.resources.getString(id)

val View?.widthWithMargins: Int
    get() {
        if (this == null) return 0
        if (this.parent == null) return 0
        if (visibility == View.GONE) return 0
        val margins = getHorizontalMargins()
        return margins + measuredWidth
    }

fun hide(vararg views: View?) {
    views.forEach { it?.visibility = View.GONE }
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    if (imm == null) return
    // The request is posted and reads windowToken when it runs, and it does nothing if the input
    // service is missing.
    post { imm.hideSoftInputFromWindow(windowToken, 0) }
}

fun View.isRtl(): Boolean =
    context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

fun View.layoutAligned(x: Int, y: Int, gravity: Int) {
    // INVISIBLE views are skipped as well.
    if (this.visibility != View.VISIBLE) return
    val parent = parent as? ViewGroup
    if (gravity == Gravity.CENTER_HORIZONTAL) {
        val totalW = parent?.measuredWidth ?: 0
        val lp = (totalW - measuredWidth) / 2
        layout(lp, y, lp + measuredWidth, measuredHeight + y)
    } else if (gravity == Gravity.CENTER_VERTICAL) {
        val totalH = parent?.measuredHeight ?: 0
        val tp = (totalH - measuredHeight) / 2
        layout(x, tp, x + measuredWidth, measuredHeight + tp)
    } else if (gravity == Gravity.CENTER) {
        val totalW = parent?.measuredWidth ?: 0
        val totalH = parent?.measuredHeight ?: 0
        val lp = (totalW - measuredWidth) / 2
        val tp = (totalH - measuredHeight) / 2
        layout(lp, tp, lp + measuredWidth, measuredHeight + tp)
    } else {
        // START aligns right in RTL, and any other gravity aligns right in LTR.
        val alignRight = if (gravity == Gravity.START) {
            isRtl()
        } else {
            isRtl().not()
        }
        if (alignRight.not()) {
            layout(x, y, x + measuredWidth, measuredHeight + y)
        } else {
            val totalW = parent?.measuredWidth ?: 0
            // Here x is the distance from the parent's right edge: parent width 400, x 16 and
            // width 100 give left 284.
            val rp = totalW - x
            layout(
                rp - measuredWidth,
                y,
                rp,
                measuredHeight + y
            )
        }
    }
}

fun View.layoutStart(x: Int, y: Int) {
    layoutAligned(x, y, Gravity.START)
}

fun ViewGroup.layoutVertically() {
    var y = 0
    for (child in children) {
        val lp = child.layoutParams as? ViewGroup.MarginLayoutParams
        child.layoutAligned(
            (lp?.leftMargin ?: 0),
            y + (lp?.topMargin ?: 0),
            Gravity.START
        )
        // Only visible children move y down, and the next child's top margin is the only gap
        // added.
        if (child.visibility == View.VISIBLE) y = child.bottom
    }
}

fun distributeWeights(
    sequence: Sequence<View>,
    viewHeight: Int,
    doSet: Boolean,
) {
    // Scales each top and bottom margin by the remaining height per unit of margin. Example:
    // height 300, content 200 and margins summing to 50 give a factor of 2, so a margin of 10
    // becomes 20.
    val contentHeight = sequence.sumOf { it.measuredHeight }
    val remainHeight = viewHeight - contentHeight
    val sumHeight = sequence.sumOf { it.getVerticalMargins() }
    // With no vertical margins there is nothing to scale.
    if (sumHeight == 0) return
    val itemHeight = remainHeight * 1f / sumHeight
    // A factor of 1 or less, which includes overflow, applies even when doSet is false.
    if (doSet || itemHeight <= 1) {
        for (view in sequence) {
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            val setHeight = (params?.leftMargin ?: 0)
            val setTop = (params?.topMargin ?: 0) * itemHeight
            val setRight = (params?.rightMargin ?: 0)
            val setBottom = (params?.bottomMargin ?: 0) * itemHeight
            view.setMargins(
                setHeight,
                setTop.roundToInt(),
                setRight,
                setBottom.roundToInt()
            )
        }
    }
}

fun Context.resolveAttrResId(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    // This returns 0 when the attribute resolves to no resource.
    this.theme.resolveAttribute(attr, typedValue, true)
    return typedValue.resourceId
}

fun show(vararg views: View?) {
    views.forEach { it?.visibility = View.VISIBLE }
}

fun EditText.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    if (imm == null) return
    // The request is posted, and focus is not requested here.
    post { imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT) }
}
