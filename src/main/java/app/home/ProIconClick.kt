/*
 * Click handler that opens the pay guide from the pro icon, tagged "HomeProIcon".
 */
package app.home

import android.view.View
import android.widget.ImageView
import app.util.openPayGuide as openPayGuideFromView

/** proIcon点击事件 */
class ProIconClick(private val proIcon: ImageView) : (View) -> Unit {

    override fun invoke(it: View) {
        proIcon.openPayGuideFromView("HomeProIcon")
    }

}
