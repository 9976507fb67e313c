package ui.home

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import app.home.HomeDetailLayout
import app.library.card.LibraryCardView
import app.util.setValueIfChanged

class DialogDismissListener(
    val owner: ViewGroup,
    val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            // The casts throw if owner does not match kind: 0 needs HomeDetailLayout, 1 needs
            // LibraryCardView.
            0 -> (owner as HomeDetailLayout).viewModel.result.setValueIfChanged(null)
            1 -> (owner as LibraryCardView).isSelected = false
            else -> {
                // Every other kind releases the orientation lock.
                val activity = owner.context as ComponentActivity
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }
}
