package app.ui.base

import android.content.Context
import app.ui.LifecycleViewGroup

/**
 * Base dialog layout.
 *
 * The dialog does not notify the caller when it finishes.
 * Instead, it provides a dismiss callback that is set by [showDialog]
 * or [showBottomSheet] to handle dialog dismissal.
 */
abstract class BaseDialog(
    context: Context
) : LifecycleViewGroup(context) {

    /**
     * Callback invoked when the dialog is dismissed.
     * The caller assigns this property when the dialog is displayed.
     */
    var dismissCallback: () -> Unit = DefaultDismissCallback

    /**
     * Does nothing by default.
     */
    override fun onLifecycleCreated() {
    }

    /**
     * Notifies the caller that this dialog has been dismissed.
     * Invokes the dismiss callback.
     */
    fun notifyDismissed() {
        // Until a show function assigns the callback this does nothing. Each call invokes the
        // callback again.
        dismissCallback.invoke()
    }

    /**
     * Default no-operation callback function.
     * Used as the initial value of [dismissCallback].
     */
    private object DefaultDismissCallback : () -> Unit {
        /**
         * One shared, stateless instance means every dialog starts with the same no-op.
         */
        override fun invoke() {
            // Default do nothing.
        }
    }
}
