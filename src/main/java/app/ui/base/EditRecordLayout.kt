package app.ui.base

import android.view.View
import android.widget.TextView
import app.ui.centerCompoundDrawables

/**
 * Centers a text view's compound drawables after its next layout, then removes itself.
 */
class EditRecordLayout(private val textView: TextView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        v.removeOnLayoutChangeListener(this)
        textView.centerCompoundDrawables()
    }
}
