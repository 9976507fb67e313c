/*
 * Styles the paywall close icon: a negative 12dp top margin lifts it, 24dp padding on every side
 * enlarges its touch area, and background and press feedback are applied.
 */
package app.paywall

import android.widget.ImageView
import androidx.core.view.setPadding
import app.ui.applyActionBarItemBackground
import app.ui.applyPressEffect
import app.ui.setMarginsDefaulted
import app.ui.toPxInt

object CloseButtonInit : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) {
        imageView.setMarginsDefaulted(top = (-12).toPxInt())
        imageView.setPadding(24.toPxInt())
        imageView.setImageResource(R.drawable.ic_subscribe_close_24)
        imageView.applyActionBarItemBackground()
        imageView.applyPressEffect()
    }
}
