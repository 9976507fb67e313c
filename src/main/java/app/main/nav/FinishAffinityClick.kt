/*
 * On click, finishes the Activity and its task affinity; a non-Activity context throws
 * ClassCastException.
 */
package app.main.nav

import android.app.Activity
import android.content.Context
import android.view.View

class FinishAffinityClick(private val context: Context) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        (context as Activity).finishAffinity()
    }
}
