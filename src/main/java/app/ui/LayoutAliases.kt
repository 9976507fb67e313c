package app.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.marginBottom
import androidx.core.view.marginRight
import androidx.core.view.updatePadding

/*
 * The other names and parameter spellings callers use for the margin, measuring and
 * child-positioning helpers of TextViewExtKt.kt and ViewExtensions.kt.
 */

// Margins

/**
 * [setMargins] under every parameter spelling callers use (start/end, xMargin, marginX). Like
 * setMargins it sets all four margins, so sides not named become 0; start and end are the left
 * and right margins.
 */
fun View.setMarginsDefaulted(
    left: Int = 0,
    top: Int = 0,
    right: Int = 0,
    bottom: Int = 0,
    start: Int = left,
    end: Int = right,
    leftMargin: Int = start,
    topMargin: Int = top,
    rightMargin: Int = end,
    bottomMargin: Int = bottom,
    marginStart: Int = leftMargin,
    marginTop: Int = topMargin,
    marginEnd: Int = rightMargin,
    marginBottom: Int = bottomMargin,
) = setMargins(marginStart, marginTop, marginEnd, marginBottom)

// Padding: unlike the margin helpers these keep the sides not named.

fun View.padding(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom,
    start: Int = left,
    end: Int = right,
) = updatePadding(start, top, end, bottom)

fun View.setTextViewPadding(
    start: Int = paddingStart,
    top: Int = paddingTop,
    end: Int = paddingEnd,
    bottom: Int = paddingBottom,
) = setPaddingRelative(start, top, end, bottom)

// Measuring: the measured size plus margins, see heightWithMargins and widthWithMargins.

fun View?.getHeightWithMargins(): Int = heightWithMargins

fun View?.getWidthWithMargins(): Int = widthWithMargins

@JvmName("widthWithMarginsOf")
fun getWidthWithMargins(view: View?): Int = view.widthWithMargins

val View?.measuredHeightWithMargins: Int get() = heightWithMargins

fun View?.measuredHeightWithMargins(): Int = heightWithMargins

val View?.outerHeight: Int get() = heightWithMargins

fun View?.outerHeight(): Int = heightWithMargins

val View?.occupiedHeight: Int get() = heightWithMargins

@JvmName("occupiedHeightOf")
fun occupiedHeight(view: View?): Int = view.heightWithMargins

val View?.layoutHeight: Int get() = heightWithMargins

fun View?.layoutHeight(): Int = heightWithMargins

fun View?.marginHeight(): Int = heightWithMargins

fun View?.verticalSpan(): Int = heightWithMargins

fun vTotalHeight(view: View?): Int = view.heightWithMargins

val View?.measuredWidthWithMargins: Int get() = widthWithMargins

fun View?.measuredWidthWithMargins(): Int = widthWithMargins

val View?.measuredFullWidth: Int get() = widthWithMargins

fun View?.measuredFullWidth(): Int = widthWithMargins

val View?.layoutWidth: Int get() = widthWithMargins

fun View?.layoutWidth(): Int = widthWithMargins

fun View?.horizontalSpan(): Int = widthWithMargins

val View.horizontalMargins: Int get() = getHorizontalMargins()

val View.halfHeight: Int get() = getMeasuredHalfHeight()

@JvmName("measuredHalfHeightOf")
fun getMeasuredHalfHeight(view: View): Int = view.getMeasuredHalfHeight()

val View.centerY: Int get() = getCenterY()

@JvmName("centerYOf")
fun getCenterY(view: View): Int = view.getCenterY()

/** The bottom edge plus the bottom margin. */
val View.bottomWithMargin: Int get() = bottom + marginBottom

fun View.bottomWithMargin(): Int = bottomWithMargin

/** The right edge plus the right margin. */
val View.rightWithMargin: Int get() = right + marginRight

fun getBottom(view: View): Int = view.bottom

// Positioning children in onLayout

/**
 * [layoutAligned] with gravity START by default, under the parameter spellings callers use:
 * left or x, top, startY or y, and horizontalGravity, topGravity or with for the gravity.
 */
fun View.layoutAt(
    x: Int = 0,
    y: Int = 0,
    gravity: Int = Gravity.START,
    left: Int = x,
    top: Int = y,
    startY: Int = top,
    horizontalGravity: Int = gravity,
    topGravity: Int = horizontalGravity,
    with: Int = topGravity,
) = layoutAligned(left, startY, with)

/** The form with the child last: `layoutAt(x, y, gravity, child)`. */
fun layoutAt(x: Int, y: Int, gravity: Int, child: View) = child.layoutAligned(x, y, gravity)

/** The form with the child first: `layoutAt(child, x, y)`. */
@JvmName("layoutChildAt")
fun layoutAt(child: View, x: Int = 0, y: Int = 0, gravity: Int = Gravity.START) = child.layoutAligned(x, y, gravity)

/** [layoutAligned] with START by default and the parameter spellings of [layoutAt]. */
fun View.layoutAligned(
    x: Int = 0,
    y: Int = 0,
    gravity: Int = Gravity.START,
    left: Int = x,
    top: Int = y,
    startY: Int = top,
    horizontalGravity: Int = gravity,
    topGravity: Int = horizontalGravity,
    with: Int = topGravity,
) = layoutAligned(left, startY, with)

/** [layoutStart] with the offsets named offsetX and offsetY. */
fun View.layoutStart(offsetX: Int, offsetY: Int, gravity: Int = Gravity.START) = layoutAligned(offsetX, offsetY, gravity)

@JvmName("layoutAlignedChild")
fun layoutAligned(child: View, x: Int, y: Int, gravity: Int) = child.layoutAligned(x, y, gravity)

@JvmName("layoutStartChild")
fun layoutStart(child: View, x: Int, y: Int) = child.layoutStart(x, y)

/** Lays the view out so that its bottom edge, bottom margin included, sits at [bottomY]. */
fun View.layoutAtBottom(bottomY: Int, x: Int, gravity: Int) =
    layoutAligned(x, bottomY - heightWithMargins + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0), gravity)

/**
 * The receiver form of [distributeWeights]; the height also goes by targetSize and the flag by
 * fillRemaining or affectsOnlyLayout.
 */
fun Sequence<View>.distributeWeights(
    viewHeight: Int = 0,
    doSet: Boolean = false,
    targetSize: Int = viewHeight,
    fillRemaining: Boolean = doSet,
    affectsOnlyLayout: Boolean = fillRemaining,
) = distributeWeights(this, targetSize, affectsOnlyLayout)

fun Iterable<View>.distributeWeights(viewHeight: Int, doSet: Boolean) = asSequence().distributeWeights(viewHeight, doSet)

fun Array<out View>.distributeWeights(targetSize: Int, fillRemaining: Boolean) =
    asSequence().distributeWeights(targetSize, fillRemaining)

// Insets

/** Adds the system-bar insets to the padding of the sides asked for. */
fun View.applySystemBarInsets(top: Boolean = false, bottom: Boolean = false) =
    applyInsets(InsetsPaddingApplier(false, top, false, bottom))

/** Adds the system-bar insets to the margins of the sides asked for. */
fun View.applySystemBarMargins(top: Boolean = false, bottom: Boolean = false) =
    applyInsets(InsetsMarginApplier(false, top, false, bottom))

/** The static form `layoutAtBottom(view, bottomY, child, x, gravity)`; see [DimensionHelper]. */
@JvmName("layoutChildAtBottom")
fun layoutAtBottom(view: View, bottomY: Int, child: View, x: Int, gravity: Int) = child.layoutAtBottom(bottomY, x, gravity)
