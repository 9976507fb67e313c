package app.ui.base

import android.view.View
import android.widget.ImageView
import b.h_2

/**
 * A lambda class used as a click listener on the captured [ImageView].
 */
class CloseOnClickListener(private val imageView: ImageView) : (View) -> Unit {
    /**
     * Called when the view is clicked.
     * If the context of the captured [ImageView] is an [h_2], calls c() on
     * the object returned by its b() method.
     */
    override fun invoke(view: View) {
        (imageView.context as? h_2)?.b()?.c()
    }
}
