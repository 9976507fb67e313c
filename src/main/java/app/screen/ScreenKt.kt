package app.screen

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import app.ui.screenWidthOf

/**
 * The status bar's height in pixels, as the system dimension gives it; 0 where there is none.
 */
@SuppressLint("InternalInsetResource", "DiscouragedApi")
fun Context.getStatusBarHeight(): Int {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/**
 * The display's width in pixels (app.ui's screenWidthOf, under the name RecyclerSetup calls).
 */
fun View.getDisplayWidth(): Int = screenWidthOf()
