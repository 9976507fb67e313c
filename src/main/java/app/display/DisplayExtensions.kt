package app.display

import android.view.View

/**
 * The height the view can grow to before it is attached: the display's height in pixels.
 */
fun View.parentHeight(): Int = resources.displayMetrics.heightPixels
