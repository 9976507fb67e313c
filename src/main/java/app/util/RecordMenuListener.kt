/*
 * Handles the popup menu for one MediaRecord. Rename builds a dialog with an EditText prefilled
 * with the record's name and passes the input, record and scope to RenameClickListener, which
 * saves when OK is pressed. Delete asks the server first and removes the local database row only
 * on success, showing an error toast otherwise. Both run their network work in the given lifecycle
 * scope, so that work stops when the lifecycle ends.
 */
package app.util

import android.text.InputFilter
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleCoroutineScope
import app.ralnerix.api.ApiServices
import app.ralnerix.api.withCatching
import app.ui.DeviceInfo
import app.ui.toPxInt
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.room.MediaRecord
import kotlinx.coroutines.launch

class RecordMenuListener(
    private val record: MediaRecord,
    private val scope: LifecycleCoroutineScope,
    private val anchorView: View // 传入锚点视图
) : PopupMenu.OnMenuItemClickListener {

    /**
     * Returns true for every item, including ids it does not handle, so the menu treats each click
     * as consumed.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_rename -> {
                // 创建EditText以允许用户输入新的名字
                val context = anchorView.context // 从锚点视图获取 Context
                // The anchor view's context builds every view and the dialog, so it must be a
                // context that can show dialogs.
                val input = EditText(context).apply {
                    setText(record.name) // 设置EditText的初始文本为当前录制名
                    hint = context.getString(R.string.record_name) // 设置EditText的提示信息
                    // 添加输入过滤器，限制输入长度为40个字符
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
                }

                // 创建FrameLayout以设置EditText的边距
                val container = FrameLayout(context).apply {
                    // The FrameLayout gives the field 20 dp side margins inside the dialog.
                    val params = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    val margin = 20.toPxInt()
                    params.setMargins(margin, 0, margin, 0)
                    addView(input, params)
                }

                // 创建AlertDialog以显示重命名对话框
                val builder = AlertDialog.Builder(context).apply {
                    setTitle(R.string.record_name) // 设置对话框标题
                    setView(container) // 设置自定义视图
                    setPositiveButton(android.R.string.ok, RenameClickListener(input, record, scope)) // 设置确定按钮
                    setNegativeButton(android.R.string.cancel, CancelClickListener()) // 设置取消按钮
                }

                // 创建对话框并显示
                val dialog = builder.create()
                // The window flags are changed before show() so the soft keyboard can open as soon
                // as the dialog appears.
                dialog.window?.apply {
                    // 清除不可聚焦及屏蔽输入法的标志
                    clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) // 设置软键盘可见
                }
                // Focus is requested before showing, so the prefilled field receives the keyboard.
                input.requestFocus() // 请求EditText获取焦点
                input.addTextChangedListener(RenameInputWatcher(dialog)) // 添加文本变化监听器
                dialog.show() // 显示对话框
            }

            R.id.menu_delete -> {
                // 删除操作
                scope.launch {
                    val response = withCatching {
                        ApiServices.serverApi.deleteSeparation(record.id, DeviceInfo.imei, RequestDefaults.deleteType)
                    }
                    // The local row is deleted only after a successful server response, so a
                    // failed request leaves the record in place.
                    if (response.isSuccess()) {
                        RalneRixDatabase.instance.recordDao().delete(record)
                    } else {
                        ToastUtils.show(R.string.common_error)
                    }
                }
            }
        }
        return true // 返回true表示已处理点击事件
    }
}
