package app.ui.base

import android.view.View
import android.widget.ImageView
import androidx.activity.ComponentActivity

/**
 * A lambda class used as a click listener on the captured [ImageView].
 */
class CloseOnClickListener(private val imageView: ImageView) : (View) -> Unit {
    /**
     * Called when the view is clicked.
     * If the context of the captured [ImageView] is a [ComponentActivity], goes back through
     * its onBackPressedDispatcher.
     */
    override fun invoke(view: View) {
        (imageView.context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
    }
}
