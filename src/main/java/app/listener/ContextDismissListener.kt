package app.listener

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity

/**
 * The twin of ui.home.DialogDismissListener for callers that hold only a context: when the dialog
 * closes, the activity behind it lets go of any orientation lock. kind says which caller set it up.
 */
class ContextDismissListener(
    val context: Context,
    val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // As in the twin, the context must be the activity; any other context throws here.
        val activity = context as ComponentActivity
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
