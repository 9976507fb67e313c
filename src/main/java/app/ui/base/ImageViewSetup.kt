package app.ui.base

import android.widget.ImageView
import app.ui.applyActionBarItemBackground

/**
 * Generic configuration function that applies standard styling to any icon ImageViews.
 * Sets the drawable resource, center scale type, and the action bar item background.
 *
 * @param imageRes The drawable resource ID.
 * @param configuration An optional lambda to apply additional, non-generic configurations to the view.
 */
class ImageViewSetup(
    private val imageRes: Int,
    private val configuration: ((ImageView) -> Unit)? = null
) : (ImageView) -> Unit {
    /**
     * The standard image, scale type and background are applied first, so the optional
     * configuration can override any of them.
     */
    override fun invoke(imageView: ImageView) {
        imageView.setImageResource(imageRes)
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.applyActionBarItemBackground()

        // Execute the optional configuration block if provided
        configuration?.invoke(imageView)
    }
}
