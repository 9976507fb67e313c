package app.ui

import android.os.Build
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.RequiresApi

/*
 * The other names callers use for the text-style helpers of TextViewExtKt.kt.
 */

/** [setFontWeight] as a property; reads back 400 until a weight has been set (API 28+). */
var TextView.fontWeight: Int
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) typeface?.weight ?: 400 else 400
    set(value) = setFontWeight(value)

fun TextView.fontWeight(weight: Int) = setFontWeight(weight)

var TextView.weight: Int
    get() = fontWeight
    set(value) = setFontWeight(value)

/** `setTypeface(weight)` sets the font weight only; the member setTypeface(Typeface) is unaffected. */
fun TextView.setTypeface(weight: Int) = setFontWeight(weight)

/** `setTypeface(size, colorRes, weight)` is [setTextStyle]. */
fun TextView.setTypeface(textSize: Float, colorRes: Int, weight: Int) = setTextStyle(textSize, colorRes, weight)

fun TextView.textStyle(weight: Int) = setFontWeight(weight)

fun TextView.textStyle(textSize: Float, colorRes: Int, weight: Int) = setTextStyle(textSize, colorRes, weight)

fun TextView.textSize(textSize: Float, colorRes: Int, weight: Int) = setTextStyle(textSize, colorRes, weight)

/** Gradient text from two array resources, see [setGradientFromResources]. */
fun TextView.setGradientText(colorsRes: Int, positionsRes: Int) = setGradientFromResources(colorsRes, positionsRes)

/** Gradient text from colours and positions, see [applyGradientWhenLaidOut]. */
@RequiresApi(26)
fun TextView.setGradientText(colors: IntArray, positions: FloatArray?) = applyGradientWhenLaidOut(colors, positions)

/** A vertical gradient between the colours the two theme attributes resolve to. */
fun TextView.setTextAppearance(@AttrRes startAttr: Int, @AttrRes endAttr: Int) {
    setVerticalGradient(
        resolveColor(context.resolveAttrResId(startAttr)),
        resolveColor(context.resolveAttrResId(endAttr)),
    )
}

