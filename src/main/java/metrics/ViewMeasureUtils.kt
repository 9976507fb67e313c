package metrics

import android.content.Context

object ViewMeasureUtils {
    /**
     * The peek height of a full-screen bottom sheet: the height of the display.
     */
    fun peekHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
