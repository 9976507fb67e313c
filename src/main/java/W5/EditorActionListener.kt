package W5

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.ui.hideKeyboard

/** The keyboard's search key: the results already follow the text, so it only closes the keyboard. */
class EditorActionListener(private val input: EditText) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        input.hideKeyboard()
        return true
    }
}
