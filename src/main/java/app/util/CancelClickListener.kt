package app.util

import android.content.DialogInterface

/**
 * The cancel button of the rename dialog: closes it, leaving the record as it was.
 */
class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
