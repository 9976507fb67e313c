package app.ui.base

import android.graphics.drawable.GradientDrawable
import androidx.appcompat.app.AlertDialog
import app.recorditem.WindowInsetsListener
import app.recorditem.SheetDismissCallback
import app.recorditem.SheetDismissCallback as RecordItemView
import app.screen.getStatusBarHeight
import app.ui.getDimensionPixels
import app.ui.resolveColor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Shows this dialog in a centered popup with a rounded background of the given color
 * and manages its dismissal.
 */
fun BaseDialog.showBackgroundDialog(closeOnTouchOutside: Boolean, backgroundColorRes: Int): AlertDialog {

    val builder = MaterialAlertDialogBuilder(context).apply {

        // Apply the rounded background
        background = GradientDrawable().apply {
            setColor(resolveColor(backgroundColorRes))
            setCornerRadius(getDimensionPixels(2131165327).toFloat())
        }
        // Zero the top and bottom insets
        setBackgroundInsetTop(0)
        setBackgroundInsetBottom(0)

        setView(this@showBackgroundDialog) // Set view
        setCancelable(closeOnTouchOutside)
    }

    val dialog = builder.create()
    // Set callback and show the dialog box
    this.dismissCallback = RecordItemView(dialog)
    // The dismiss callback is assigned before show(), so it is already in place once the dialog is
    // visible.
    dialog.show()

    // Dim the content behind the dialog
    dialog.window?.setDimAmount(0.6F)

    return dialog
}

/**
 * Displays this dialog using [showBackgroundDialog] with the default background color.
 *
 * @param flags If bit 1 is set, `false` is passed as closeOnTouchOutside.
 */
fun BaseDialog.showDialog(flags: Int = 0): AlertDialog {
    // This is the inverse of showBottomSheet: here flag 1 disables closing on outside touch, while
    // there it enables it.
    val closeOnTouchOutside = (flags and 1) == 0

    return this.showBackgroundDialog(
        closeOnTouchOutside,
        backgroundColorRes = 2131099679
    )
}

/**
 * Shows the specified dialog as a bottom sheet and manages its lifecycle.
 *
 * When the bottom sheet is dismissed, the dialog's dismiss callback is invoked.
 */
fun BaseDialog.showBottomSheet(flags: Int): BottomSheetDialog {
    // Flag 1 enables closing on outside touch and flag 2 selects the other theme; for example,
    // flags = 3 sets both.
    val closeOnTouchOutside = (flags and 1) != 0
    val hideImmediately = (flags and 2) != 0
    val themeId = if (hideImmediately) {
        2131951904
    } else {
        2131951961
    }
    val dialog = BottomSheetDialog(context, themeId)
    // This makes the sheet this view's parent, so the view must not already be attached to another
    // parent.
    dialog.setContentView(this)
    val behavior = dialog.behavior
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
    dialog.setCanceledOnTouchOutside(closeOnTouchOutside)
    behavior.expandedOffset = dialog.context.getStatusBarHeight()
    dialog.window?.decorView?.setOnApplyWindowInsetsListener(WindowInsetsListener(4))
    dismissCallback = SheetDismissCallback(dialog)
    dialog.show()
    return dialog
}
