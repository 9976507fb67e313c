/*
 * On focus gain, makes this view's shift the root's shared target.
 */
package app.ui

import android.view.View

class FocusShiftListener(private val state: ImeShiftState, private val shiftPx: Int, private val root: View) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            state.targetShiftPx = shiftPx
            val offset = state.targetShiftPx
            // Moves only while the keyboard is up; otherwise the insets listener applies this
            // target later.
            if (state.imeVisible) root.animate().translationY(-offset.toFloat()).setDuration(180).start()
        }
    }
}
