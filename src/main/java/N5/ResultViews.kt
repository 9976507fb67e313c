package N5

import android.view.View
import android.widget.TextView
import app.ui.ViewUtils

/** The grid of matched singers, under the name the result page imports. */
typealias ArtistGridAdapter = adapter.ArtistGridAdapter

/**
 * Centres the text view's icon with its text once the view has its size, then stops listening.
 */
class ViewLayoutChangeListener(private val view: TextView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        view.removeOnLayoutChangeListener(this)
        ViewUtils.onLaidOut(view)
    }
}
