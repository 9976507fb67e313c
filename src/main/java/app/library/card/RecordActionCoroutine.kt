/*
 * Deletes one record through a suspend call. A loading dialog is shown while the server is asked
 * to delete the generation by id, along with the device and app identifiers. The local database
 * row is removed only when the server reports success.
 */
package app.library.card

import app.R
import android.content.Context
import app.ralnerix.api.ApiServices
import app.ralnerix.api.withCatching
import app.dialog.LoadingDialog
import app.ui.DeviceInfo
import app.util.AppConfig
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.SongEntity
import com.cydetro.common.ToastUtils
import kotlinx.coroutines.CoroutineScope

internal class RecordActionCoroutine(private val context: Context, private val record: SongEntity, private val layout: EditRecordLayout) {

    /**
     * 执行删除记录操作的挂起函数
     * 处理网络请求、数据库删除和用户界面反馈
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // 显示加载对话框，提供用户反馈
        val dialog: LoadingDialog = LoadingDialog(context)
        dialog.show()
        try {
            // 调用 API 删除记录
            val result = withCatching {
                // Failures are read from the returned result through isSuccess below, not caught
                // here.
                ApiServices.serverApi.deleteGeneration(
                    record.generationId(),
                    DeviceInfo.imei,
                    AppConfig.appIdentifier
                )
            }
            // On failure the local row stays in place and only a toast is shown.
            if (!result.isSuccess()) {
                ToastUtils.showToast(layout, R.string.delete_failed)
            } else {
                // 从数据库中删除记录
                val dao = RalneRixDatabase.instance.songDao()
                // The local row is removed only after the server confirms, so an offline delete
                // leaves the list unchanged.
                dao.delete(record)
            }
        } finally {
            // Runs after either outcome, and when the call is cancelled, so the dialog always
            // closes and the layout is notified.
            dialog.dismissNow()
            layout.notifyDismissed()
        }
    }
}
