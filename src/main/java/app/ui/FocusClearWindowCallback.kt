/*
 * Wraps an activity's window callback so that a touch-down outside the focused EditText clears its
 * focus and hides the soft keyboard, unless the touch moved focus to another EditText; every event
 * still goes to the delegate first, and its result is returned.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 按下位置落在当前聚焦的输入框之外，且焦点没有转到其他输入框时，清除输入框焦点并收起软键盘。
 */
class FocusClearWindowCallback(
    val activity: Activity,
    val delegate: Window.Callback,
) : Window.Callback by delegate {
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN is examined, and only while an EditText holds focus; all other events
        // pass straight through.
        if (event.action != MotionEvent.ACTION_DOWN)
            return delegate.dispatchTouchEvent(event)

        val focusedView = activity.currentFocus as? EditText
            ?: return delegate.dispatchTouchEvent(event)

        val x = event.rawX
        val y = event.rawY

        val location = IntArray(2)
        focusedView.getLocationOnScreen(location)
        val left = location[0].toFloat()
        val top = location[1].toFloat()
        val right = left + focusedView.width
        val bottom = top + focusedView.height

        // Both sides use screen coordinates, so a field at (100,400) sized 300x80 counts a touch
        // at (250,450) as inside.
        val clickInsideEditText = x in left..right && y in top..bottom
        // Dispatch runs first so the tapped view can take focus before focusChanged reads it.
        val success = delegate.dispatchTouchEvent(event)

        val currentFocus = activity.currentFocus
        val focusChanged = currentFocus is EditText && currentFocus != focusedView

        if (!clickInsideEditText && !focusChanged) {
            focusedView.clearFocus()
            focusedView.post {
                val imm = focusedView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
            }
        }

        return success
    }
}
