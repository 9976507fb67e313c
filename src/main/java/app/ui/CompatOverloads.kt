package app.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import kotlinx.coroutines.CoroutineScope

/*
 * Further forms of existing app.ui helpers that callers use: the static form (receiver passed
 * as an argument) and other parameter spellings. Each delegates to the helper it names.
 */

/** [setTextStyle] under the parameter spellings callers use for size, colour resource and weight. */
fun TextView.setTextStyle(
    textSize: Float = 14f,
    colorAttr: Int = 0,
    weight: Int = 400,
    textSizeSp: Float = textSize,
    size: Float = textSizeSp,
    colorRes: Int = colorAttr,
    colorResId: Int = colorRes,
    color: Int = colorResId,
    textColorValue: Int = color,
    fontWeight: Int = weight,
) = setTextStyle(size, textColorValue, fontWeight)

@JvmName("launchInViewModelScopeOf")
fun launchInViewModelScope(viewModel: ViewModel, action: suspend CoroutineScope.() -> Unit) =
    viewModel.launchInViewModelScope(action)

@JvmName("launchInViewScopeOf")
fun launchInViewScope(timeSource: View, block: suspend CoroutineScope.() -> Unit) = timeSource.launchInViewScope(block)

@JvmName("createImageWithScaleIn")
fun createImageWithScale(width: Int, height: Int, parent: ViewGroup, block: ShapeableImageView.() -> Unit = {}) =
    parent.createImageWithScale(width, height, block)

/** Two colours, or the radius and colours named cornerRadius/radiusPx and colors/colorResIds. */
fun View.setHorizontalGradientBackground(radius: Float, startColor: Int, endColor: Int) =
    setHorizontalGradientBackground(radius, intArrayOf(startColor, endColor))

fun View.setHorizontalGradientBackground(
    cornerRadius: Float = 0f,
    colors: IntArray = IntArray(0),
    radiusPx: Float = cornerRadius,
    colorResIds: IntArray = colors,
) = setHorizontalGradientBackground(radiusPx, colorResIds)

/** Two arguments: a left-to-right gradient, see [setHorizontalGradientBackground]. */
fun View.setGradientBackground(cornerRadius: Float, bgColors: IntArray) =
    setHorizontalGradientBackground(cornerRadius, bgColors)

/** A solid drawable with one corner radius for all corners. */
fun createSolidRoundedDrawable(color: Int, radius: Float = 0f): GradientDrawable =
    createSolidRoundedDrawable(FloatArray(8) { radius }, color)

// Static forms with the parent passed among the arguments: `createX(width, height, parent, block)`.

@JvmName("createCustomViewIn")
fun createCustomView(
    width: Int,
    height: Int,
    parent: ViewGroup,
    block: AppCompatTextView.() -> Unit,
    addToParent: Boolean = true,
): AppCompatTextView = parent.createCustomView(width, height, addToParent, block)

@JvmName("createCustomViewDefaultIn")
fun createCustomViewDefault(
    parent: ViewGroup,
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    block: AppCompatTextView.() -> Unit = {},
): AppCompatTextView = parent.createCustomView(width, height, true, block)

@JvmName("createImageDefaultIn")
fun createImageDefault(
    parent: ViewGroup,
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    factory: AppCompatImageView.() -> Unit = {},
): AppCompatImageView = parent.createImage(width, height, true, factory)

@JvmName("imageViewIn")
fun imageView(
    width: Int,
    height: Int,
    parent: ViewGroup,
    block: AppCompatImageView.() -> Unit,
    addToParent: Boolean = true,
): AppCompatImageView = parent.createImage(width, height, addToParent, block)

@JvmName("createViewIn")
fun createView(width: Int, height: Int, parent: ViewGroup, block: View.() -> Unit, addToParent: Boolean = true): View =
    parent.createView(width, height, addToParent, block)

@JvmName("createRecyclerViewIn")
fun createRecyclerView(
    width: Int,
    height: Int,
    parent: ViewGroup,
    block: RecyclerView.() -> Unit,
    addToParent: Boolean = true,
): RecyclerView = parent.createRecyclerView(width, height, addToParent, block)

@JvmName("shapeableImageViewIn")
fun shapeableImageView(width: Int, height: Int, parent: ViewGroup, block: ShapeableImageView.() -> Unit = {}) =
    parent.createImageWithScale(width, height, block)

/** [createRecyclerView] with the block named config and the list's clipToPadding. */
fun ViewGroup.createRecyclerView(
    width: Int = MATCH_PARENT,
    height: Int = MATCH_PARENT,
    config: RecyclerView.() -> Unit,
    clipToPadding: Boolean,
): RecyclerView = createRecyclerView(width, height) {
    this.clipToPadding = clipToPadding
    config()
}

/** A plain view with its block third: `createView(width, height, block)` in a ViewGroup. */
@JvmName("createViewWithBlock")
fun ViewGroup.createView(width: Int, height: Int, block: View.() -> Unit, addToParent: Boolean = true): View =
    createView(width, height, addToParent, block)

@JvmName("createRippleLayerDrawableOf")
fun createRippleLayerDrawable(drawable: StateListDrawable, context: Context) = drawable.createRippleLayerDrawable(context)

/** [toGradientConfig] with the border width and corner radius under the names callers use. */
fun GradientDrawable.toGradientConfig(
    gradientColors: IntArray,
    borderWidth: Int = 0,
    cornerRadius: Float = 0f,
    strokeWidthPx: Int = borderWidth,
    radius: Float = cornerRadius,
) = toGradientConfig(gradientColors, strokeWidthPx, radius)
