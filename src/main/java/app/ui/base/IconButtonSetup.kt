package app.ui.base

import android.widget.ImageView
import app.ui.applyActionBarItemBackground
import app.ui.getStringRes
import app.ui.setDebouncedClickListener

/**
 * Configures a tappable [ImageView] used as a cancel button.
 *
 * Applies:
 * 1. Icon Resource and CENTER scale type.
 * 2. Accessibility descriptions.
 * 3. Action bar item background.
 * 4. Debounced click listener ([CloseOnClickListener]).
 *
 * @param iconRes The drawable resource ID for the icon.
 */
class IconButtonSetup(private val iconRes: Int) : (ImageView) -> Unit {

    override fun invoke(imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setImageResource(iconRes)

        // The platform's cancel string becomes the content description, so screen readers announce
        // this button as cancel.
        val cancelStr = imageView.getStringRes(android.R.string.cancel)

        imageView.contentDescription = cancelStr

        imageView.applyActionBarItemBackground()

        // The listener keeps this same view so that it can reach its context.
        imageView.setDebouncedClickListener(CloseOnClickListener(imageView))
    }
}
