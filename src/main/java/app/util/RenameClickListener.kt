/*
 * OK-button handler for the rename dialog. It sends the new name to the server and, on success,
 * writes the returned record back to the local database.
 */
package app.util

import android.content.DialogInterface
import android.widget.EditText
import androidx.lifecycle.LifecycleCoroutineScope
import app.ralnerix.api.ApiServices
import app.ralnerix.api.withCatching
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.room.MediaRecord
import kotlinx.coroutines.launch

class RenameClickListener(val editText: EditText,val record: MediaRecord, private val scope: LifecycleCoroutineScope) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // 确定按钮点击事件
        val newName = editText.text.toString()
        // Blank or whitespace-only names are ignored: no request is made, and the dialog still
        // closes as a button click normally does.
        if (newName.isNotBlank()) {
            // 在这里处理保存新名字的逻辑
            scope.launch {
                val response = withCatching {
                    ApiServices.serverApi.renameSeparation(record.id, newName)
                }
                // On failure only a toast is shown, and the record keeps its old name locally.
                if (response.isSuccess()) {
                    response.data?.apply {
                        mergeFrom(record)
                    }
                    RalneRixDatabase.instance.recordDao().update(response.data)
                } else {
                    ToastUtils.show(R.string.common_error)
                }
            }

        }
    }
}
