package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import androidx.annotation.ColorInt

/*
 * The other names, argument orders and parameter spellings callers use for the background
 * helpers of ViewBackground.kt, Gradient.kt and GradientBorderDrawable.kt. All sizes are px.
 */

/**
 * [setStrokedRoundBackground] (no ripple). Positionally (radius, fill, strokeWidth, strokeColor);
 * the fill also goes by backgroundColor, bgColor, solidColor and fillColor.
 */
fun View.setStrokedBackground(
    cornerRadius: Float = 0f,
    @ColorInt color: Int? = null,
    strokeWidth: Int = 0,
    @ColorInt strokeColor: Int? = null,
    radius: Float = cornerRadius,
    @ColorInt backgroundColor: Int? = color,
    @ColorInt bgColor: Int? = backgroundColor,
    @ColorInt solidColor: Int? = bgColor,
    @ColorInt fillColor: Int? = solidColor,
    strokWidth: Int = strokeWidth,
) = setStrokedRoundBackground(radius, strokWidth, strokeColor, fillColor)

/**
 * [setRoundedBackground] (with ripple), positionally (radius, fill, strokeWidth, strokeColor),
 * under the same spellings as [setStrokedBackground].
 */
fun View.setRoundBackground(
    cornerRadius: Float = 0f,
    @ColorInt color: Int? = null,
    strokeWidth: Int = 0,
    @ColorInt strokeColor: Int? = null,
    radius: Float = cornerRadius,
    @ColorInt backgroundColor: Int? = color,
    @ColorInt bgColor: Int? = backgroundColor,
    @ColorInt fillColor: Int? = bgColor,
) = setRoundedBackground(radius, fillColor, strokeWidth, strokeColor)

/** A stroke-only rounded background: (radius, strokeWidth, strokeColor). */
fun View.applyStroke(radius: Float, strokeWidth: Int, @ColorInt color: Int) =
    setStrokedRoundBackground(radius, strokeWidth, color)

/** (strokeColor, radius, strokeWidth). */
fun View.strokeBackground(@ColorInt color: Int, radius: Float, strokeWidth: Int) =
    setStrokedRoundBackground(radius, strokeWidth, color)

/** (fill, radius). */
fun View.roundBackground(@ColorInt color: Int, radius: Float) = setRoundedBackground(radius, color)

fun View.setRoundCorner(radius: Float, strokWidth: Int = 0, @ColorInt strokeColor: Int? = null) =
    setStrokedRoundBackground(radius, strokWidth, strokeColor)

fun View.setRoundCorner(radius: Float, colors: IntArray) = setHorizontalGradientBackground(radius, colors)

fun View.gradient(radius: Float, colors: IntArray, orientation: GradientDrawable.Orientation) =
    setGradientBackground(radius, colors, orientation)

/** A gradient of [colors], or a solid [color] when there are no colours. */
fun gradientDrawable(colors: IntArray?, @ColorInt color: Int? = null): GradientDrawable = GradientDrawable().apply {
    if (colors != null) this.colors = colors
    else color?.let { setColor(it) }
}

/** This drawable inside a [GradientBorderDrawable] border. */
fun Drawable.withBorder(@ColorInt color: Int, borderWidth: Int, radius: Float): Drawable =
    GradientBorderDrawable(this, borderWidth, radius, color)

fun Drawable.gradientBorder(colors: IntArray, borderWidth: Int, radius: Float): Drawable =
    GradientBorderDrawable(this, borderWidth, radius, colors = colors)

fun Drawable.toGradientBorderDrawable(strokeWidthPx: Int, radius: Float, @ColorInt strokeColor: Int): Drawable =
    GradientBorderDrawable(this, strokeWidthPx, radius, strokeColor)

@Suppress("FunctionName")
fun StrokeDrawable(drawable: Drawable, strokeWidth: Int, radius: Float, @ColorInt strokeColor: Int): Drawable =
    GradientBorderDrawable(drawable, strokeWidth, radius, strokeColor)

fun Drawable.withInsets(left: Int, top: Int, right: Int, bottom: Int): Drawable =
    InsetDrawable(this, left, top, right, bottom)

fun Drawable.rounded(context: Context, radius: Float): Drawable = createRippleDrawable(context, radius)

/** [createStrokedRoundRect] returning the drawable: (radius, strokeWidth, strokeColor, fill). */
fun roundedBackground(
    cornerRadius: Float = 0f,
    strokeWidth: Int = 0,
    @ColorInt strokeColor: Int? = null,
    @ColorInt solidColor: Int? = null,
    radius: Float = cornerRadius,
    strokeWidthPx: Int = strokeWidth,
    @ColorInt innerColor: Int? = solidColor,
): GradientDrawable = createStrokedRoundRect(radius, strokeWidthPx, strokeColor, innerColor)

/** A gradient of [colors] at [positions] in [orientation]. */
fun gradientDrawable(colors: IntArray, positions: FloatArray?, orientation: GradientDrawable.Orientation): GradientDrawable =
    GradientDrawable().apply {
        this.orientation = orientation
        setColors(colors, positions)
    }
