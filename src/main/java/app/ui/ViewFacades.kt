/*
 * Groups static-call forms of the app.ui extension helpers into stateless objects, so a call
 * written as Facade.f(view, args) reaches the same code as view.f(args). Each member reorders its
 * arguments into receiver form and delegates to one helper. The helpers cover dp conversion, child
 * layout and measuring, resource lookup, insets, view construction, margins and text style, click
 * binding, drawables and coroutine launch. Many members are synonyms with identical bodies, so a
 * change in behaviour belongs in the underlying extension, not here. Argument order differs
 * between members, notably where the child view sits, so check each signature before adding a
 * caller.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.imageview.ShapeableImageView
import kotlinx.coroutines.CoroutineScope

/*
 * Static forms of the app.ui helpers, `Facade.f(view, args)` for `view.f(args)`, as callers
 * written against Java-style facades use them. Each member delegates to the helper it names.
 */

object DimenConverter {
    /**
     * The Int members return value.pxInt and the Float members return value.px, both converting dp
     * at the screen density; pick by the type the caller needs.
     */
    fun dp(value: Number): Int = value.pxInt
    fun dpToPx(value: Number): Int = value.pxInt
    fun dpOf(value: Number): Int = value.pxInt
    fun dpF(value: Number): Float = value.px
    fun dpFloat(value: Number): Float = value.px
    fun dpToFloat(value: Number): Float = value.px
    fun dpToPxFloat(value: Number): Float = value.px
    /**
     * Qualified with the package so that it reaches the top-level withAlpha. Unqualified, the call
     * would resolve to this member itself and recurse without end.
     */
    fun withAlpha(color: Int, percent: Float): Int = app.ui.withAlpha(color, percent)
}

/**
 * Child placement, measuring, resource lookup, insets and compound-drawable helpers, each taking
 * the view as an argument.
 */
object ViewUtils {
    /**
     * These four take the child last and place it with layoutAligned(x, y, gravity).
     */
    fun layoutChild(x: Int, y: Int, gravity: Int, child: View) = child.layoutAligned(x, y, gravity)
    fun layoutWithGravity(x: Int, y: Int, gravity: Int, child: View) = child.layoutAligned(x, y, gravity)
    fun place(x: Int, y: Int, gravity: Int, child: View) = child.layoutAligned(x, y, gravity)
    fun layoutAligned(x: Int, y: Int, gravity: Int, child: View) = child.layoutAligned(x, y, gravity)
    /**
     * Takes the child first and has no gravity, so it goes through layoutStart. The four-argument
     * layoutAt below keeps the child-last order and takes a gravity.
     */
    fun layoutAt(child: View, x: Int = 0, y: Int = 0) = child.layoutStart(x, y)
    fun layoutAt(x: Int, y: Int, gravity: Int, child: View) = child.layoutAligned(x, y, gravity)
    /**
     * Same as layoutAt(child, x, y), but without defaults.
     */
    fun setLayoutOffset(child: View, x: Int, y: Int) = child.layoutStart(x, y)

    /**
     * These accept a null view and pass it to the View? extensions heightWithMargins and
     * widthWithMargins. The members from horizontalMargins on need a non-null view.
     */
    fun measuredHeightWithMargins(view: View?): Int = view.heightWithMargins
    fun heightWithMargins(view: View?): Int = view.heightWithMargins
    fun heightOf(view: View?): Int = view.heightWithMargins
    fun measuredHeightOf(view: View?): Int = view.heightWithMargins
    fun getVerticalSpace(view: View?): Int = view.heightWithMargins
    fun measuredWidthWithMargins(view: View?): Int = view.widthWithMargins
    fun widthOf(view: View?): Int = view.widthWithMargins
    fun horizontalMargins(view: View): Int = view.getHorizontalMargins()
    fun halfMeasuredHeight(view: View): Int = view.getMeasuredHalfHeight()
    fun halfHeight(view: View): Int = view.getMeasuredHalfHeight()
    fun centerY(view: View): Int = view.getCenterY()
    /**
     * Returns the bottom edge plus the bottom margin, as bottomWithMargin computes it.
     */
    fun bottomOf(view: View): Int = view.bottomWithMargin

    /**
     * Colour, string and drawable lookups go through the view's resolveColor, getStringRes and
     * getDrawableRes, each given a resource id.
     */
    fun getColor(view: View, colorRes: Int): Int = view.resolveColor(colorRes)
    fun color(view: View, colorRes: Int): Int = view.resolveColor(colorRes)
    fun colorOf(view: View, colorRes: Int): Int = view.resolveColor(colorRes)
    fun getString(view: View, stringRes: Int): String = view.getStringRes(stringRes)
    fun stringOf(view: View, stringRes: Int): String = view.getStringRes(stringRes)
    fun textArg(view: View, stringRes: Int): String = view.getStringRes(stringRes)
    fun drawable(view: View, drawableRes: Int): Drawable = view.getDrawableRes(drawableRes)
    fun drawableOf(view: View, drawableRes: Int): Drawable = view.getDrawableRes(drawableRes)
    fun getDrawable(view: View, drawableRes: Int): Drawable = view.getDrawableRes(drawableRes)

    /**
     * All three names add system-bar insets to padding; with both flags left false, no side is
     * asked for.
     */
    fun applyWindowInsets(view: View, top: Boolean = false, bottom: Boolean = false) =
        view.applySystemBarInsets(top, bottom)
    fun applySystemBarInsets(view: View, top: Boolean = false, bottom: Boolean = false) =
        view.applySystemBarInsets(top, bottom)
    fun verticalPadding(view: View, top: Boolean = false, bottom: Boolean = false) =
        view.applySystemBarInsets(top, bottom)

    /** Both run once the text view is laid out, to center its compound drawables. */
    fun refreshAfterLayout(view: TextView) = view.centerCompoundDrawables()
    fun onLaidOut(view: TextView) = view.centerCompoundDrawables()

    /**
     * Forwards the views, the height and the flag, in that order, to distributeWeights.
     */
    fun rootBelow(views: Sequence<View>, viewHeight: Int, doSet: Boolean) = distributeWeights(views, viewHeight, doSet)
}

/**
 * Builders that take the parent as their first argument and delegate to the ViewGroup builders.
 */
object ViewFactory {
    fun textView(
        parent: ViewGroup,
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        init: AppCompatTextView.() -> Unit = {},
    ): AppCompatTextView = parent.createCustomView(width, height, true, init)

    fun imageView(
        parent: ViewGroup,
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        init: AppCompatImageView.() -> Unit = {},
    ): AppCompatImageView = parent.createImage(width, height, true, init)

    /**
     * Sets the drawable through imageView(res); size and attach come from createImage's defaults.
     */
    fun imageView(parent: ViewGroup, drawableRes: Int): AppCompatImageView = parent.imageView(drawableRes)

    /** The decompiled `$default` form: mask bits 1 and 2 leave width and height at WRAP_CONTENT. */
    fun textView(parent: ViewGroup, width: Int, height: Int, init: AppCompatTextView.() -> Unit, mask: Int) =
        textView(parent, if (mask and 1 != 0) WRAP_CONTENT else width, if (mask and 2 != 0) WRAP_CONTENT else height, init)

    /**
     * Same masking as the textView form. Mask 3 gives WRAP_CONTENT on both sides; mask 2 with
     * width 100 keeps width 100 and sets the height to WRAP_CONTENT. init is passed through
     * whatever the mask.
     */
    fun imageView(parent: ViewGroup, width: Int, height: Int, init: AppCompatImageView.() -> Unit, mask: Int) =
        imageView(parent, if (mask and 1 != 0) WRAP_CONTENT else width, if (mask and 2 != 0) WRAP_CONTENT else height, init)

    /**
     * The only member here whose attachment the caller picks.
     */
    fun view(parent: ViewGroup, width: Int, height: Int, addToParent: Boolean = true, init: View.() -> Unit = {}): View =
        parent.createView(width, height, addToParent, init)

    /**
     * Has no attach flag, since createImageWithScale takes none.
     */
    fun shapeableImageView(
        parent: ViewGroup,
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        init: ShapeableImageView.() -> Unit = {},
    ): ShapeableImageView = parent.createImageWithScale(width, height, init)

    /**
     * Built through createFrameLayout, as ViewGroup.viewPager2 is, but with width and height
     * required.
     */
    fun viewPager2(parent: ViewGroup, width: Int, height: Int, init: ViewPager2.() -> Unit = {}): ViewPager2 =
        parent.createFrameLayout(width, height, init)

    /**
     * Same as textView, but with the size required.
     */
    fun addTextView(parent: ViewGroup, width: Int, height: Int, init: AppCompatTextView.() -> Unit = {}) =
        parent.createCustomView(width, height, true, init)
}

/**
 * Margins, padding, font weight and text gradients, set on a view passed as an argument.
 */
object ViewStyler {
    /**
     * start and end replace left and right when given: left = 5 with start = 8 sets the left
     * margin to 8. Sides not named are passed to setMargins as 0.
     */
    fun margins(
        view: View,
        left: Int = 0,
        top: Int = 0,
        right: Int = 0,
        bottom: Int = 0,
        start: Int = left,
        end: Int = right,
    ) = view.setMargins(start, top, end, bottom)

    /**
     * Same as margins.
     */
    fun setMargins(
        view: View,
        left: Int = 0,
        top: Int = 0,
        right: Int = 0,
        bottom: Int = 0,
        start: Int = left,
        end: Int = right,
    ) = view.setMargins(start, top, end, bottom)

    /** The decompiled `$default` form; [mask] marks sides left at their default, which is 0. */
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int, mask: Int) =
        view.setMargins(left, top, right, bottom)

    /**
     * Has no start or end spelling; all four sides still go to setMargins, with unnamed ones
     * passed as 0.
     */
    fun setMargin(view: View, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) =
        view.setMargins(left, top, right, bottom)

    /**
     * Both call the platform View.setPadding, which sets all four sides as left, top, right and
     * bottom, not as start and end.
     */
    fun padding(view: View, left: Int, top: Int, right: Int, bottom: Int) = view.setPadding(left, top, right, bottom)
    fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) = view.setPadding(left, top, right, bottom)

    /**
     * These four names set only the font weight.
     */
    fun setFontWeight(view: TextView, weight: Int) = view.setFontWeight(weight)
    fun fontWeight(view: TextView, weight: Int) = view.setFontWeight(weight)
    fun textStyle(view: TextView, weight: Int) = view.setFontWeight(weight)
    /**
     * With a single Int, setTextStyle sets only the weight; the overload that also takes size and
     * colour resource calls setTextStyle on the view.
     */
    fun setTextStyle(view: TextView, weight: Int) = view.setFontWeight(weight)
    fun textStyle(view: TextView, textSize: Float, colorRes: Int, weight: Int) = view.setTextStyle(textSize, colorRes, weight)
    fun setTextStyle(view: TextView, textSize: Float, colorRes: Int, weight: Int) =
        view.setTextStyle(textSize, colorRes, weight)
    fun textSizeAndColor(view: TextView, textSize: Float, colorRes: Int, weight: Int) =
        view.setTextStyle(textSize, colorRes, weight)

    /** A vertical gradient between two colours, see [setVerticalGradient]. */
    fun setTextGradient(view: TextView, startColor: Int, endColor: Int) = view.setVerticalGradient(startColor, endColor)
}

/**
 * Three names for setDebouncedClickListener, each passing the action through unchanged.
 */
object ViewClickBinder {
    fun onClick(view: View, action: View.() -> Unit) = view.setDebouncedClickListener(action)
    fun setOnClick(view: View, action: View.() -> Unit) = view.setDebouncedClickListener(action)
    fun setClickListener(view: View, action: View.() -> Unit) = view.setDebouncedClickListener(action)
}

/**
 * Backgrounds, ripples and state selectors, built on a view or drawable passed as an argument.
 */
object DrawableHelper {
    /**
     * Without an orientation, these use setHorizontalGradientBackground; the overload that takes
     * one goes to setGradientBackground and keeps the caller's orientation.
     */
    fun setGradientBackground(view: View, radius: Float, colors: IntArray) =
        view.setHorizontalGradientBackground(radius, colors)
    fun setGradientBackground(view: View, radius: Float, colors: IntArray, orientation: GradientDrawable.Orientation) =
        view.setGradientBackground(radius, colors, orientation)
    fun gradientBackground(view: View, radius: Float, colors: IntArray) = view.setHorizontalGradientBackground(radius, colors)
    fun setBackgroundGradient(view: View, radius: Float, colors: IntArray) =
        view.setHorizontalGradientBackground(radius, colors)

    fun setRoundedBackground(view: View, radius: Float, color: Int) = view.setRoundedBackground(radius, color)
    /**
     * The stroke width is fixed at 0, and the colours are reordered: strokeColor goes third and
     * solidColor fourth to setStrokedRoundBackground. Either colour may be null.
     */
    fun setBackground(view: View, cornerRadius: Float, solidColor: Int?, strokeColor: Int? = null) =
        view.setStrokedRoundBackground(cornerRadius, 0, strokeColor, solidColor)

    /**
     * Three names that wrap the drawable in createRippleDrawable with the given context and
     * radius.
     */
    fun ripple(drawable: Drawable, context: Context, radius: Float): Drawable = drawable.createRippleDrawable(context, radius)
    fun rippleOf(drawable: Drawable, context: Context, radius: Float): Drawable = drawable.createRippleDrawable(context, radius)
    fun withRipple(drawable: Drawable, context: Context, radius: Float): Drawable =
        drawable.createRippleDrawable(context, radius)
    /**
     * selector and selectorOf build one drawable from normal and selected through the view's
     * createSelectedStateDrawable.
     */
    fun selector(view: View, normal: Drawable, selected: Drawable): Drawable = view.createSelectedStateDrawable(normal, selected)
    fun selectorOf(view: View, normal: Drawable, selected: Drawable): Drawable =
        view.createSelectedStateDrawable(normal, selected)

    /**
     * Icon and text backgrounds come from different helpers: applyActionBarItemBackground and
     * applyRippleBackground.
     */
    fun applyIconBackground(view: View) = view.applyActionBarItemBackground()
    fun applyTextBackground(view: View) = view.applyRippleBackground()
}

/**
 * Sets all four sides through setMargins, passing unnamed ones as 0; start and end take precedence
 * over left and right, as in ViewStyler.margins.
 */
object MarginsUpdater {
    fun updateMargins(view: View, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0, start: Int = left, end: Int = right) =
        view.setMargins(start, top, end, bottom)
    fun setFontWeight(view: TextView, weight: Int) = view.setFontWeight(weight)
    /**
     * Builds gradient text from an array resource of colours and an array resource of positions.
     */
    fun applyGradientText(view: TextView, colorsRes: Int, positionsRes: Int) = view.setGradientFromResources(colorsRes, positionsRes)
}

/** The Java facade of ViewBuilders.kt. */
object ViewBuilders {
    /**
     * Parent-first forms of the ViewBuilders.kt builders. All but the last pass true for
     * attachment.
     */
    fun createCustomViewDefault(
        parent: ViewGroup,
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        style: AppCompatTextView.() -> Unit = {},
    ): AppCompatTextView = parent.createCustomView(width, height, true, style)

    fun createImageDefault(
        parent: ViewGroup,
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        style: AppCompatImageView.() -> Unit = {},
    ): AppCompatImageView = parent.createImage(width, height, true, style)

    /**
     * The width is fixed at MATCH_PARENT; only the height can be chosen.
     */
    fun createBoxDefault(parent: ViewGroup, height: Int = WRAP_CONTENT, style: AppCompatEditText.() -> Unit = {}) =
        parent.createBox(MATCH_PARENT, height, true, style)

    fun createView(parent: ViewGroup, width: Int, height: Int, style: View.() -> Unit = {}): View =
        parent.createView(width, height, true, style)

    /**
     * Takes the parent third and autoAdd last; autoAdd becomes the attach flag.
     */
    fun createView(width: Int, height: Int, parent: ViewGroup, style: View.() -> Unit, autoAdd: Boolean): View =
        parent.createView(width, height, autoAdd, style)
}

/**
 * Static forms that decompiled callers use. The view and name arguments of the dp members only
 * identify the caller; the layout members place `child` as `child.f(x, y, gravity)` would.
 */
object DimensionHelper {
    /**
     * Both return value.pxInt and ignore their other arguments.
     */
    fun textViewDp(view: TextView, name: String, value: Int): Int = value.pxInt
    fun imageViewDp(view: ImageView, name: String, value: Int): Int = value.pxInt
    /**
     * y comes before the child and x after it. The child is placed with layoutAligned(x, y,
     * gravity), and view is not used.
     */
    fun layoutAligned(view: View, y: Int, child: View, x: Int, gravity: Int) = child.layoutAligned(x, y, gravity)
    fun placeChild(view: View, y: Int, child: View, x: Int, gravity: Int) = child.layoutAligned(x, y, gravity)
    /**
     * Places the child so that its bottom edge, margin included, sits at bottomY; view is not
     * used.
     */
    fun layoutAtBottom(view: View, bottomY: Int, child: View, x: Int, gravity: Int) = child.layoutAtBottom(bottomY, x, gravity)
}

/**
 * This object and CoroutineStarter both forward to launchWithScope on the given scope, so they
 * behave the same.
 */
object CoroutineLauncher {
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = scope.launchWithScope(block)
}

object CoroutineStarter {
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) = scope.launchWithScope(block)
}
