package app.ui.base

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ui.createCustomView
import app.ui.createCustomViewDefault
import app.ui.createImageDefault
import app.ui.toPxInt
import app.util.AppConfig

/**
 * Extension function on [ViewGroup] to create a pre-configured [ImageView].
 * It sets a default size for a consistent look and accepts a custom configuration lambda.
 *
 * @param imageRes The drawable resource for the image.
 * @param configuration An optional lambda for adding custom properties.
 * @return The configured [ImageView] instance.
 */
fun ViewGroup.createImageButton(
    imageRes: Int,
    configuration: ((ImageView) -> Unit)? = null
): AppCompatImageView {
    // Width and height are both 44dp, which gives a square touch target.
    val sizePx = 44.toPxInt()
    return this.createImageDefault(
        width = sizePx,
        height = sizePx,
        configuration = ImageViewSetup(imageRes, configuration)
    )
}

/**
 * Creates a dedicated icon button view (like the close button).
 * The view is a square (44dp) with the action bar item background and CENTER scale type.
 *
 * @param iconRes The drawable resource ID for the icon.
 * @return The configured ImageView instance.
 */
fun ViewGroup.createIconButton(
    iconRes: Int
): AppCompatImageView {
    // This uses the same 44dp square as createImageButton, but with a fixed cancel action instead
    // of a caller-supplied configuration.
    return this.createImageDefault(
        width = 44.toPxInt(), // width (square)
        height = 44.toPxInt(), // height
        configuration = IconButtonSetup(iconRes)
    )
}

/**
 * Creates a styled TextView with a gradient background.
 * Supports composite content (Text + Drawable).
 *
 * @param textRes The string resource to display.
 * @param drawableRes Optional drawable resource ID for start-side icon (0 if none).
 * @param mainWidth The height of the view.
 * @param isDrawableAtTop Passed on to [createCustomView].
 */
fun ViewGroup.createTitledText(
    textRes: Int,
    drawableRes: Int = 0,
    mainWidth: Int = 44.toPxInt(),
    isDrawableAtTop: Boolean = true
): AppCompatTextView {
    // Full width
    return createCustomView(
        width = -1,
        height = mainWidth,
        block = DrawableTextStyle(
            textRes,
            drawableRes,
            mainWidth
        ),
        addToParent = isDrawableAtTop
    )
}

/**
 * Creates and styles a view with the privacy policy link text.
 *
 * @return The configured TextView instance.
 */
fun ViewGroup.createLinkText(): AppCompatTextView {
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the view is full width and its height fits the
    // wrapped text.
    return this.createCustomViewDefault(
        width = -1,
        height = -2,
        configuration = LinkTextStyle(
            2131886450,
            2131886452
        )
    )
}

/**
 * Enables or disables the TextView; a disabled view gets a dark translucent foreground.
 */
fun TextView.setDimmed(isEnabled: Boolean) {
    this.isEnabled = isEnabled

    // #B2000000 is black at alpha 0xB2 (178/255, about 70%), drawn over the content while the view
    // is disabled.
    val dividerDrawable = if (!isEnabled) {
        GradientDrawable().apply {
            setColor(Color.parseColor("#B2000000"))
        }
    } else {
        null
    }
    // A new drawable is made on each disabled call, and null removes any earlier overlay.
    this.foreground = dividerDrawable
}

/**
 * Factory function to create and add the title view to the parent.
 * Creates a styled TextView whose appearance (size/gradient) depends on the environment.
 *
 * @param textRes The string resource used for the title.
 * @return The newly created and styled TextView.
 */
fun ViewGroup.createTitleView(@StringRes textRes: Int): AppCompatTextView {
    // Dev builds leave the height to createCustomViewDefault's default, while release builds fix
    // it at 44dp.
    return if (AppConfig.isDevEnv) {
        // Dev Environment: Use big title style
        this.createCustomViewDefault(
            configuration = BigTitleStyle(textRes)
        )
    } else {
        // Release Environment: Use small title style
        this.createCustomViewDefault(
            height = 44.toPxInt(),
            configuration = SmallTitleStyle(textRes)
        )
    }
}

/**
 * Factory function to create and add the subtitle view to the parent.
 *
 * @param textRes The string resource used for the subtitle.
 * @return The newly created and styled TextView.
 */
fun ViewGroup.createSubtitleView(
    @StringRes textRes: Int
): AppCompatTextView {
    val config = TitleTextStyle(textRes)

    // -2 is WRAP_CONTENT, so the subtitle is only as wide as its text and is fixed at 44dp high.
    return this.createCustomViewDefault(
        width = -2,
        height = 44.toPxInt(),
        configuration = config
    )
}
