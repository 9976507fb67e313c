/*
 * Two dialog helpers built on Android UI classes. showCopyrightOnce reads a boolean flag from the
 * default MMKV store. When the flag is set it just runs the callback; otherwise it wraps the
 * receiver view in a non-cancelable Material dialog with a rounded white background and hands the
 * callback and dialog to the view as a ScrollContainer. showTimedToast shows a centred,
 * translucent text popup over the activity content and dismisses it after a delay on the main
 * looper. It also dismisses the popup and removes the pending dismissal when the activity is
 * destroyed.
 */
package app.util

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.generating.CopyrightStatementView
import app.ui.getDimensionPixels
import app.ui.resolveColor
import app.ui.setMarginsDefaulted
import app.ui.setStrokedBackground
import app.ui.toPx
import app.ui.toPxInt
import app.ui.withAlpha
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cydetro.ralnerix.R
import com.tencent.mmkv.MMKV

fun CopyrightStatementView.showCopyrightOnce(dismissCallback: () -> Unit) {
    // The key is only read here and nothing in this function writes it, so the dialog appears on
    // every call until some other code sets the flag.
    val agree = MMKV.defaultMMKV().getBoolean("copyright_statement_shown_key", false)
    if (agree) {
        dismissCallback.invoke()
    } else {
        val dialogBuilder = MaterialAlertDialogBuilder(context).apply {
            // Set background drawable for the dialog
            setBackground(GradientDrawable().apply {
                setColor(resolveColor(R.color.white))
                cornerRadius = getDimensionPixels(R.dimen.corner_radius).toFloat()
            })
            // Remove the top and bottom background insets
            setBackgroundInsetTop(0)
            setBackgroundInsetBottom(0)
            // Set custom view and make the dialog non-cancelable
            setView(this@showCopyrightOnce)
            // With cancel disabled, back presses and outside taps leave the dialog open, so only
            // code that holds the dialog can close it.
            setCancelable(false)
        }


        // Create and show the dialog
        dialogBuilder.create().also { dialog ->
            this.dismissCallback = ScrollContainer(dismissCallback, dialog)
            // The dim amount runs from 0 (no dimming) to 1 (black), so 0.6 darkens the screen
            // behind the dialog strongly but not fully.
            dialog.show()
            // Adjust dialog window appearance
            dialog.window?.setDimAmount(0.6f)
        }
    }

}

fun Activity.showTimedToast(@StringRes stringRes: Int, duration: Long) {
    // 创建 PopupWindow 的内容视图
    val textView = TextView(this).apply {
        setMarginsDefaulted(left = 20.toPxInt(), right = 20.toPxInt())
        setPadding(12.toPxInt(), 12.toPxInt(), 12.toPxInt(), 12.toPxInt())
        // Black at 60% alpha gives the translucent toast look, drawn with 8 dp corners.
        setStrokedBackground(radius = 8.toPx(), backgroundColor = Color.BLACK.withAlpha(0.6f))
        setTextColor(Color.WHITE)
        textSize = 16f
        setText(stringRes)
    }
    // 创建 PopupWindow
    val popupWindow = PopupWindow(
        textView,
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        // The popup is non-focusable, so the activity keeps key and input focus while the message
        // shows.
        isFocusable = false
        isOutsideTouchable = false
    }

    // 获取根视图
    val rootView = findViewById<View>(android.R.id.content)

    // 显示 PopupWindow
    popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0)

    // 定义一个函数来关闭 PopupWindow
    val dismissAction = { popupWindow.dismiss() }
    val dismissRunnable = Runnable { dismissAction.invoke() }

    // 使用 Handler 延时移除 PopupWindow
    val handler = Handler(mainLooper)
    // duration is in milliseconds; the runnable is kept in a variable so onDestroy can cancel it.
    handler.postDelayed(dismissRunnable, duration)

    // 观察 Activity 的生命周期
    val lifecycleObserver = object : DefaultLifecycleObserver {
        // This covers an activity destroyed before the delay ends: the popup is dismissed and the
        // delayed dismissal removed, then the observer unregisters itself. If the delay already
        // ran, dismissing a popup that is not showing does nothing.
        override fun onDestroy(owner: LifecycleOwner) {
            popupWindow.dismiss()
            handler.removeCallbacks(dismissRunnable)
            owner.lifecycle.removeObserver(this)
        }
    }
    (this as LifecycleOwner).lifecycle.addObserver(lifecycleObserver)
}
