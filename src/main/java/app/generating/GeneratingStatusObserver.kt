/*
 * Watches a task's database row while the dialog's lifecycle is at least started. It dismisses the
 * dialog once the task is done, or shows a retry toast and dismisses it if the task failed.
 */
package app.generating

import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.common.ToastUtils
import kotlinx.coroutines.launch

fun BaseGeneratingLayout.observeStatus(taskId: String) {
    // Collection runs in lifecycleScope, so it is cancelled when the dialog's lifecycle is
    // destroyed.
    lifecycleScope.launch {
        RalneRixDatabase.instance.taskDao().observeTask(taskId)
            .flowWithLifecycle(lifecycle)
            .collect {
                if (it.isDone()) {
                    notifyDismissed()
                }
                // A failed task shows a retry toast and closes the dialog.
                if (it.isFailed()) {
                    ToastUtils.show(this@observeStatus, R.string.generic_retry)
                    notifyDismissed()
                }
            }
    }
}
