/*
 * Sends a view click to the activity's back dispatcher; a context that is not a ComponentActivity
 * makes the cast throw.
 */
package app.generating

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity

class BackPressClick(
    private val context: Context
) : (View) -> Unit {
    override fun invoke(v: View) {
        (context as ComponentActivity).onBackPressedDispatcher.onBackPressed()
    }

}
