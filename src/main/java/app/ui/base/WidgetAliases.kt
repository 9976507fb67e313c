package app.ui.base

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ui.imageView
import app.ui.resolveColor
import app.ui.toPxInt

/*
 * The other names and parameter spellings callers use for the builders in ViewBuilders.kt.
 */

/**
 * [createTitledText] under the parameter spellings callers use: the text as textRes, textResId,
 * res or titleRes, the icon as drawableRes or iconRes, the height as height or minHeight.
 */
fun ViewGroup.textButton(
    @StringRes textRes: Int = 0,
    @DrawableRes drawableRes: Int = 0,
    height: Int = 44.toPxInt(),
    @StringRes textResId: Int = textRes,
    @StringRes res: Int = textResId,
    @StringRes titleRes: Int = res,
    @DrawableRes iconRes: Int = drawableRes,
    minHeight: Int = height,
): AppCompatTextView = createTitledText(titleRes, iconRes, minHeight)

/** The form with the parent second: `imageTextView(iconRes, parent)`, a [createImageButton]. */
fun imageTextView(
    @DrawableRes iconRes: Int,
    parent: ViewGroup,
    configuration: ((ImageView) -> Unit)? = null,
): AppCompatImageView = parent.createImageButton(iconRes, configuration)

/** A text button with an optional start icon, see [createTitledText]. */
fun ViewGroup.imageTextView(@StringRes textRes: Int, @DrawableRes drawableRes: Int = 0): AppCompatTextView =
    createTitledText(textRes, drawableRes)

fun icon(
    @DrawableRes iconRes: Int,
    parent: ViewGroup,
    configuration: (ImageView.() -> Unit)? = null,
): AppCompatImageView = parent.createImageButton(iconRes, configuration)

/** The static form of [createTitleView] and the other builders, `ImageTextViewFactory.f(parent, res)`. */
object ImageTextViewFactory {
    fun titleText(parent: ViewGroup, @StringRes textRes: Int): AppCompatTextView = parent.createTitleView(textRes)

    fun imageText(parent: ViewGroup, @StringRes textRes: Int): AppCompatTextView = parent.createTitledText(textRes)

    fun imageView(parent: ViewGroup, @DrawableRes res: Int): AppCompatImageView = parent.imageView(res)

    fun createImageView(parent: ViewGroup, @DrawableRes res: Int): AppCompatImageView = parent.imageView(res)
}

/** Colours a divider; compare [LightBackgroundSetup]. */
object ThemeColors : (View) -> Unit {
    override fun invoke(view: View) {
        view.setBackgroundColor(view.resolveColor(2131100493))
    }
}

/** A dialog, not yet shown, holding this view. */
fun View.asDialog(): Dialog = Dialog(context).apply { setContentView(this@asDialog) }

/** The static form, `createImageButton(iconRes, parent[, configuration])`. */
@JvmName("createImageButtonIn")
fun createImageButton(
    @DrawableRes iconRes: Int,
    parent: ViewGroup,
    block: ((ImageView) -> Unit)? = null,
): AppCompatImageView = parent.createImageButton(iconRes, block)

@JvmName("setDimmedOf")
fun setDimmed(view: TextView, isEnabled: Boolean) = view.setDimmed(isEnabled)
