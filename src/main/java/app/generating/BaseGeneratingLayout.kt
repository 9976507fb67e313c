package app.generating

import android.content.Context
import app.ui.base.BaseDialog

/**
 * Dialog base that observeStatus extends to watch a generation task.
 */
abstract class BaseGeneratingLayout(context: Context) : BaseDialog(context) {
    companion object {
        const val STATE_IDLE = 0
    }
}
