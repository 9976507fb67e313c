/*
 * Gives ViewGroup extension builders for text, image, shapeable image, recycler, edit, plain,
 * pager, progress and web views. Each one forwards to one of the core builders: createCustomView,
 * createImage, createImageWithScale, createRecyclerView, createBox, createView, createFrameLayout,
 * createProgressBar or createWebView. Overloads that accept several optional setup blocks wrap
 * them in a single block that calls runBlocks on the new view. That runs every non-null block
 * once, in the order listed in the runBlocks call. No state is kept between calls.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.base.RecyclerSetup
import com.google.android.material.imageview.ShapeableImageView

/*
 * The other names callers use for the builders in ViewBuilders.kt. Callers name the setup block
 * differently (init, style, styler, ...); each builder takes every name its callers use and runs
 * whichever blocks were passed, in the order declared.
 */

typealias StyledTextView = AppCompatTextView
/**
 * These are aliases only: StyledImageView and CustomBox are the AppCompat classes themselves, so
 * values of either name work wherever those classes are expected.
 */
typealias StyledImageView = AppCompatImageView
typealias CustomBox = AppCompatEditText

/**
 * Receiver lambdas for the setup blocks. They are private, so they only shorten the signatures
 * here, and callers see the full function types.
 */
private typealias TextBlock = AppCompatTextView.() -> Unit
private typealias ImageBlock = AppCompatImageView.() -> Unit
private typealias RecyclerBlock = RecyclerView.() -> Unit

/**
 * Invokes each block with the receiver as this, in argument order, and skips nulls; with every
 * block null nothing runs. Example: runBlocks(a, null, b) calls a, then b, on the same view.
 */
private fun <T> T.runBlocks(vararg blocks: (T.() -> Unit)?) {
    blocks.forEach { it?.invoke(this) }
}

// AppCompatTextView

fun ViewGroup.textView(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    attach: Boolean = true,
    init: TextBlock? = null,
    style: TextBlock? = null,
    styler: TextBlock? = null,
    styleFunc: TextBlock? = null,
    customize: TextBlock? = null,
    initializer: TextBlock? = null,
    block: TextBlock? = null,
): AppCompatTextView = createCustomView(width, height, attach) {
    // Passing init = a and block = b runs a, then b; blocks left null are skipped. The attach flag
    // goes to createCustomView unchanged.
    runBlocks(init, style, styler, styleFunc, customize, initializer, block)
}

/**
 * Always attaches to the parent, unlike the defaulted form, where the caller picks the attach
 * flag.
 */
fun ViewGroup.textView(width: Int, height: Int, block: TextBlock): AppCompatTextView =
    createCustomView(width, height, true, block)

/**
 * Width, height and attach all come from createCustomView's own defaults.
 */
fun ViewGroup.textView(block: TextBlock): AppCompatTextView = createCustomView(block = block)

fun ViewGroup.createCustomViewDefault(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    addToParent: Boolean = true,
    init: TextBlock? = null,
    style: TextBlock? = null,
    configure: TextBlock? = null,
    configuration: TextBlock? = null,
    initializer: TextBlock? = null,
    block: TextBlock? = null,
): AppCompatTextView = createCustomView(width, height, addToParent) {
    // Blocks run in this order, so a later one such as block overrides any property an earlier one
    // such as init set.
    runBlocks(init, style, configure, configuration, initializer, block)
}

/**
 * Like textView(width, height, block), with attach fixed at true; the createCustomView overload
 * below does the same.
 */
fun ViewGroup.createCustomViewDefault(width: Int, height: Int, block: TextBlock): AppCompatTextView =
    createCustomView(width, height, true, block)

fun ViewGroup.createCustomView(width: Int, height: Int, block: TextBlock): AppCompatTextView =
    createCustomView(width, height, true, block)

/**
 * Takes two blocks only, and init runs before styleDef; the attach flag is left to
 * createCustomView's default.
 */
fun ViewGroup.createText(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    init: TextBlock? = null,
    styleDef: TextBlock? = null,
): AppCompatTextView = createCustomView(width, height) { runBlocks(init, styleDef) }

/**
 * config is never null, since it defaults to an empty block; the view is always attached.
 */
fun ViewGroup.createTextView(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    config: TextBlock = {},
): AppCompatTextView = createCustomView(width, height, true, config)

fun ViewGroup.createCustomTextView(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    block: TextBlock = {},
): AppCompatTextView = createCustomView(width, height, true, block)

/**
 * initWith runs before block, and addToParent is forwarded as the attach flag.
 */
fun ViewGroup.addTextView(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    addToParent: Boolean = true,
    initWith: TextBlock? = null,
    block: TextBlock? = null,
): AppCompatTextView = createCustomView(width, height, addToParent) { runBlocks(initWith, block) }

/**
 * Accepts a plain (AppCompatTextView) -> Unit where a receiver block is expected, because Kotlin
 * treats the two function types as interchangeable. The view then arrives as the argument instead
 * of as this.
 */
fun ViewGroup.addText(block: (AppCompatTextView) -> Unit = {}): AppCompatTextView =
    createCustomView(block = block)

// AppCompatImageView

fun ViewGroup.imageView(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    init: ImageBlock? = null,
    style: ImageBlock? = null,
    styler: ImageBlock? = null,
    styleFunc: ImageBlock? = null,
    initializer: ImageBlock? = null,
    block: ImageBlock? = null,
): AppCompatImageView = createImage(width, height) {
    // No attach flag here; createImage's default decides. Order: init, style, styler, styleFunc,
    // initializer, block.
    runBlocks(init, style, styler, styleFunc, initializer, block)
}

/**
 * Only the block is given; size and attach come from createImage's defaults.
 */
fun ViewGroup.imageView(block: ImageBlock): AppCompatImageView = createImage(block = block)

/** An image view showing the drawable [res]. */
fun ViewGroup.imageView(@DrawableRes res: Int): AppCompatImageView = createImage { setImageResource(res) }

/**
 * Always attached, with true passed explicitly.
 */
fun ViewGroup.createImage(width: Int, height: Int, block: ImageBlock): AppCompatImageView =
    createImage(width, height, true, block)

fun ViewGroup.createImageDefault(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    init: ImageBlock? = null,
    style: ImageBlock? = null,
    factory: ImageBlock? = null,
    initializer: ImageBlock? = null,
    configuration: ImageBlock? = null,
    block: ImageBlock? = null,
): AppCompatImageView = createImage(width, height) {
    // Here initializer runs before configuration, the reverse of createCustomViewDefault, where
    // configuration comes first. Keep this in mind when moving blocks between the two.
    runBlocks(init, style, factory, initializer, configuration, block)
}

/**
 * The return type is inferred from createImage, and the block defaults to an empty lambda.
 */
fun ViewGroup.createImageView(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, block: ImageBlock = {}) =
    createImage(width, height, true, block)

fun ViewGroup.addImageView(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    initWith: ImageBlock = {},
): AppCompatImageView = createImage(width, height, true, initWith)

/**
 * Goes through imageView(res), so the view gets its drawable from setImageResource.
 */
fun ViewGroup.addImageView(@DrawableRes res: Int): AppCompatImageView = imageView(res)

/**
 * Takes a plain function type, as addText does, rather than a receiver block.
 */
fun ViewGroup.addImage(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    block: (AppCompatImageView) -> Unit = {},
): AppCompatImageView = createImage(width, height, true, block)

/**
 * createImageWithScale takes no attach flag, so these shapeable builders have none either.
 */
fun ViewGroup.shapeableImageView(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    block: ShapeableImageView.() -> Unit = {},
): ShapeableImageView = createImageWithScale(width, height, block)

fun ViewGroup.createScaledImageView(width: Int, height: Int, block: ShapeableImageView.() -> Unit = {}) =
    createImageWithScale(width, height, block)

// RecyclerView

fun ViewGroup.recyclerView(
    width: Int = MATCH_PARENT,
    height: Int = MATCH_PARENT,
    addToParent: Boolean = true,
    attachToParent: Boolean = addToParent,
    style: RecyclerBlock? = null,
    styler: RecyclerBlock? = null,
    block: RecyclerBlock? = null,
): RecyclerView = createRecyclerView(width, height, attachToParent) { runBlocks(style, styler, block) }

/**
 * Always attaches. For a detached list, use recyclerView, where attachToParent (defaulting to
 * addToParent) is the flag actually forwarded.
 */
fun ViewGroup.addRecyclerView(
    width: Int = MATCH_PARENT,
    height: Int = MATCH_PARENT,
    block: RecyclerBlock = {},
): RecyclerView = createRecyclerView(width, height, true, block)

/** The grid of covers showing [adapter] (app.ui.base.RecyclerSetup: 3 to 6 columns by the display width). */
fun ViewGroup.coverRecyclerView(adapter: RecyclerView.Adapter<*>): RecyclerView =
    recyclerView(block = RecyclerSetup(adapter))

// AppCompatEditText

fun ViewGroup.editText(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    styler: AppCompatEditText.() -> Unit = {},
): AppCompatEditText = createBox(width, height, true, styler)

/**
 * Passes true to createBox and defaults both sides to WRAP_CONTENT.
 */
fun ViewGroup.createEditText(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    block: AppCompatEditText.() -> Unit = {},
): AppCompatEditText = createBox(width, height, true, block)

/**
 * Keeps the caller's width, unlike ViewBuilders.createBoxDefault, which fixes the width at
 * MATCH_PARENT.
 */
fun ViewGroup.createBoxDefault(
    width: Int = WRAP_CONTENT,
    height: Int = WRAP_CONTENT,
    style: AppCompatEditText.() -> Unit = {},
): AppCompatEditText = createBox(width, height, true, style)

// Plain views, pagers, progress bars and web views

fun ViewGroup.view(
    width: Int,
    height: Int,
    addToParent: Boolean = true,
    customize: View.() -> Unit = {},
): View = createView(width, height, addToParent, customize)

/**
 * Same as view above, but with the block before addToParent, so a positional call view(w, h,
 * block) picks this overload.
 */
fun ViewGroup.view(width: Int, height: Int, block: View.() -> Unit, addToParent: Boolean = true): View =
    createView(width, height, addToParent, block)

/**
 * Always attached.
 */
fun ViewGroup.createView(width: Int, height: Int, block: View.() -> Unit): View =
    createView(width, height, true, block)

/** Only the background is set on these frames, so a plain view serves. */
fun ViewGroup.createFrame(width: Int, height: Int, addToParent: Boolean = true, block: View.() -> Unit = {}): View =
    createView(width, height, addToParent, block)

/**
 * Built through createFrameLayout, whose result is typed ViewPager2 here; both sides default to
 * MATCH_PARENT.
 */
fun ViewGroup.viewPager2(
    width: Int = MATCH_PARENT,
    height: Int = MATCH_PARENT,
    block: ViewPager2.() -> Unit = {},
): ViewPager2 = createFrameLayout(width, height, block)

/**
 * The default size is 48dp per side, converted by toPxInt each time the call runs, so it follows
 * the current display density.
 */
fun ViewGroup.progressBar(
    width: Int = 48.toPxInt(),
    height: Int = 48.toPxInt(),
    block: ProgressBar.() -> Unit = {},
): ProgressBar = createProgressBar(width, height, block)

/**
 * Size comes from createProgressBar's defaults, not from the 48dp default of progressBar.
 */
fun ViewGroup.progressBarView(block: ProgressBar.() -> Unit = {}): ProgressBar = createProgressBar(block = block)

/**
 * Same as progressBar, with the block named initWith.
 */
fun ViewGroup.addProgressBar(
    width: Int = 48.toPxInt(),
    height: Int = 48.toPxInt(),
    initWith: ProgressBar.() -> Unit = {},
): ProgressBar = createProgressBar(width, height, initWith)

/**
 * Only the block is passed; size and attach come from createWebView's defaults.
 */
fun ViewGroup.webView(block: WebView.() -> Unit = {}): WebView = createWebView(block = block)
