package app.recorditem

import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat
import app.ui.dp

/**
 * Set on a bottom sheet's decor view, so the sheet is drawn edge to edge: the decor view is padded
 * only at the bottom, by the navigation bar plus [extraBottomDp] dp, and the insets are passed on.
 */
class WindowInsetsListener(private val extraBottomDp: Int) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val navigationBars = WindowInsetsCompat.toWindowInsetsCompat(insets)
            .getInsets(WindowInsetsCompat.Type.navigationBars())
        view.setPadding(0, 0, 0, navigationBars.bottom + extraBottomDp.dp)
        return insets
    }
}
