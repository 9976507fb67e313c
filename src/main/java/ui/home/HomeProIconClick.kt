/*
 * Click callback that passes the stored icon, not the clicked view, to openPayGuideFromView with
 * "HomeProIcon".
 */
package ui.home

import android.view.View
import android.widget.ImageView
import app.util.openPayGuide as openPayGuideFromView

class HomeProIconClick(private val icon: ImageView) : (View) -> Unit {
    override fun invoke(v: View) {
        openPayGuideFromView(icon, "HomeProIcon")
    }
}
