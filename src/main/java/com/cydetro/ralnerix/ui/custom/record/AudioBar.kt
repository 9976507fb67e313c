/*
 * Recording control that stacks an elapsed-time label, a tap icon and a status line. After onReady
 * it observes the activity-scoped RecordViewModel: the recording flag switches the icon and status
 * text, and elapsed milliseconds drive the time label. Taps on the icon go to PlayClickListener.
 */
package com.cydetro.ralnerix.ui.custom.record

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import com.cydetro.ralnerix.R
import com.cydetro.common.LifecycleViewGroup
import recording.RecordViewModel
import app.util.formatDuration as formatTime
import app.ui.dp
import app.ui.heightWithMargins as heightOf
import app.ui.imageView
import app.ui.setMarginsDefaulted as margins
import app.ui.setDebouncedClickListener as onClick
import app.ui.layoutAt as place
import app.ui.sp
import app.ui.textView

class AudioBar(context: Context) : LifecycleViewGroup(context) {

    /**
     * The cast is evaluated at construction, so the context must be a ComponentActivity.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<RecordViewModel>()

    private val timeView = textView {
        setTextColor(Color.WHITE)
        textSize = 16f
    }

    private val iconView = imageView(width = 90.dp, height = 90.dp) {
        margins(top = 16.dp)
        setImageResource(R.drawable.talent_round_record)
        scaleType = ImageView.ScaleType.CENTER
        onClick(PlayClickListener(context, this@AudioBar))
    }

    private val statusView = textView(height = 44.dp) {
        margins(top = 12.dp)
        setPadding(16.dp, 0, 16.dp, 0)
        setTextColor(Color.WHITE)
        textSize = 16f
        setLineSpacing(2.sp, 1f)
        gravity = Gravity.CENTER_HORIZONTAL
        setText(R.string.talent_tap_to_start_recording)
    }

    override fun onReady() {
        viewModel.recording.observe(this) {
            // While recording, the icon offers stop. Otherwise the status reads talent_start if
            // time has already been recorded, or the tap-to-start prompt if not; a null elapsed
            // value counts as zero.
            if (it) {
                iconView.setImageResource(R.drawable.talent_round_stop)
                statusView.setText(R.string.talent_tap_to_stop_recording)
            } else {
                iconView.setImageResource(R.drawable.talent_round_record)
                val elapsedMs = viewModel.elapsedMs.value ?: 0L
                if (elapsedMs > 0) statusView.setText(R.string.talent_start) else statusView.setText(
                    R.string.talent_tap_to_start_recording
                )
            }
        }
        viewModel.elapsedMs.observe(this) {
            if (it > 0) {
                // Milliseconds are cut to whole seconds before formatting, so 61500 becomes 61.
                // Zero or less clears the label.
                timeView.text = formatTime((it / 1000).toInt())
            } else {
                timeView.text = ""
            }
        }

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Each child goes below the previous child's bottom plus its own top margin, so the
        // placement order matters.
        timeView.place(y = 0)
        val iconParams = iconView.layoutParams as? ViewGroup.MarginLayoutParams
        iconView.place(y = timeView.bottom + (iconParams?.topMargin ?: 0))
        val statusParams = statusView.layoutParams as? ViewGroup.MarginLayoutParams
        statusView.place(y = iconView.bottom + (statusParams?.topMargin ?: 0))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // measureChildren does not subtract margins. The height then sums each child's heightOf
        // and is fitted to the parent's constraint by resolveSize.
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        val width = widthMeasureSpec
        var height = 0
        children.forEach {
            height += it.heightOf
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }
}
