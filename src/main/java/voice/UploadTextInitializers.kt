package voice

import android.view.Gravity
import android.widget.TextView
import app.ui.dp
import app.ui.dpFloat
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import app.ui.setStrokedBackground
import com.cydetro.ralnerix.R

/** Sets up one line of the upload rules, showing [text]. */
class TextInitializer(private val text: String) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMarginsDefaulted(left = dp(16), top = dp(8), right = dp(16))
        textView.textSize = 12f
        textView.setTextColor(textView.resolveColor(R.color.text_tips))
        textView.text = text
    }
}

/**
 * Sets up a file picker row of the upload form: an outlined box with the upload icon that runs
 * [action] when tapped; the picked file's name later replaces the icon.
 */
class ActionClickListener(private val action: () -> Unit) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setMarginsDefaulted(left = dp(16), top = dp(8), right = dp(16))
        textView.setPadding(dp(16), 0, dp(16), 0)
        textView.textSize = 12f
        textView.gravity = Gravity.CENTER
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload_file, 0, 0, 0)
        textView.setStrokedBackground(
            radius = dpFloat(4),
            strokeWidth = dp(0.5),
            strokeColor = textView.resolveColor(R.color.input_stroke)
        )
        textView.setDebouncedClickListener { action() }
    }
}
