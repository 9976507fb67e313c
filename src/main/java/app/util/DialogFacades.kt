/*
 * Lets Java reach two DialogUtils.kt extensions as DialogUtils methods, with the receiver passed
 * first and the extension's result returned unchanged.
 */
package app.util

import android.app.Activity
import androidx.annotation.StringRes
import app.generating.CopyrightStatementView

/** Static forms of the helpers in DialogUtils.kt. */
object DialogUtils {
    fun showCopyrightOnce(view: CopyrightStatementView, dismissCallback: () -> Unit) =
        view.showCopyrightOnce(dismissCallback)

    fun showTimedToast(activity: Activity, @StringRes stringRes: Int, duration: Long) =
        activity.showTimedToast(stringRes, duration)
}
