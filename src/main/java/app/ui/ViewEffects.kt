package app.ui

import android.annotation.SuppressLint
import android.graphics.Outline
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider

/** [setDebouncedClickListener] for a handler that takes no view, such as `::cancel`. */
fun View.setClickListener(action: () -> Unit) = setDebouncedClickListener { action() }

@JvmName("clickBinderOf")
fun clickBinder(view: View, action: View.() -> Unit) = view.setDebouncedClickListener(action)

/** Press feedback: the view dims to 60% while pressed. Clicks still go to the click listener. */
@SuppressLint("ClickableViewAccessibility")
fun View.applyPressEffect() {
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        false
    }
}

/** Clips the view to a rounded rectangle of [cornerRadiusPx] over its bounds; set clipToOutline too. */
class RoundOutlineProvider(private val cornerRadiusPx: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, cornerRadiusPx)
    }
}
