/*
 * Gives Java and other static callers plain, non-extension forms of the dialog and view builders.
 * Each function only passes its first argument as the receiver of the matching extension and
 * returns what it returns. No state is kept here, so any required call order is the one the
 * extensions set.
 */
package app.ui.base

import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Static forms of the dialog helpers in DialogHelpers.kt. */
object DialogHelpers {
    fun showBottomSheet(dialog: BaseDialog, flags: Int = 0): BottomSheetDialog = dialog.showBottomSheet(flags)

    fun showDialog(dialog: BaseDialog, flags: Int = 0): AlertDialog = dialog.showDialog(flags)

    /**
     * This returns the same AlertDialog as showDialog, typed only as Dialog.
     */
    fun show(dialog: BaseDialog, flags: Int = 0): Dialog = dialog.showDialog(flags)
}

/** The Java facade of ViewBuilders.kt in this package. */
object ViewBuilders {
    fun createIconButton(parent: ViewGroup, iconRes: Int) = parent.createIconButton(iconRes)

    fun createSubtitleView(parent: ViewGroup, textRes: Int) = parent.createSubtitleView(textRes)

    fun createTitledText(parent: ViewGroup, textRes: Int, drawableRes: Int = 0) =
        parent.createTitledText(textRes, drawableRes)

    fun setDimmed(view: TextView, isEnabled: Boolean) = view.setDimmed(isEnabled)
}

/** The static form, `showDialog(dialog[, flags])`. */
@JvmName("showDialogOf")
fun showDialog(dialog: BaseDialog, flags: Int = 0): AlertDialog = dialog.showDialog(flags)

@JvmName("showBottomSheetOf")
fun showBottomSheet(dialog: BaseDialog, flags: Int = 0): BottomSheetDialog = dialog.showBottomSheet(flags)

@JvmName("showBackgroundDialogOf")
fun showBackgroundDialog(dialog: BaseDialog, closeOnTouchOutside: Boolean, backgroundColorRes: Int): AlertDialog =
    dialog.showBackgroundDialog(closeOnTouchOutside, backgroundColorRes)

/** The setter form of [BaseDialog.dismissCallback], `setDismissCallback { ... }`. */
fun BaseDialog.setDismissCallback(callback: () -> Unit) {
    // Assigning the callback replaces any callback set before.
    dismissCallback = callback
}
