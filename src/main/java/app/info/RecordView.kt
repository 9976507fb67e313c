/*
 * Builds a recording panel that stacks a timer, a mic button with a progress ring behind it, and a
 * status line. Taps on the button either toggle recording in the activity-scoped ProgressViewModel
 * or ask for microphone permission. Two observers registered in onLifecycleCreated drive the UI:
 * isRecording sets the icon and status text, and duration sets the timer and ring sweep. onLayout
 * places children top-down, with the ring overlapping the button, and onMeasure leaves the ring
 * out of the height.
 */
package app.info

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import app.ui.base.showDialog
import app.ui.LifecycleViewGroup
import app.ui.createImageView
import app.ui.createTextView
import app.ui.createView
import app.ui.getHeightWithMargins
import app.ui.layoutAt as layoutAligned
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import app.ui.toPx
import app.ui.toPxInt
import app.util.formatDuration
import app.util.isPermissionGranted
import viewmodel.ProgressViewModel

@SuppressLint("ViewConstructor")
internal class RecordView(context: Context) : LifecycleViewGroup(context) {

    // ViewModel
    private val viewModel by (context as ComponentActivity).viewModels<ProgressViewModel>()

    val timerView = createTextView {
        setTextColor(Color.WHITE)
        textSize = 16F
    }

    val recordButton = createImageView(74.toPxInt(), 74.toPxInt()) {
        setMarginsDefaulted(top = 16.toPxInt())

        setImageResource(R.drawable.kb_mic_button)
        scaleType = ImageView.ScaleType.CENTER

        // The context must be a RecordActivity to reach recordLauncher. A tap without permission
        // only launches the request; recording starts on a later tap.
        setDebouncedClickListener {
            if (context.isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                viewModel.toggleRecording()
            } else {
                (context as RecordActivity).recordLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }

    val statusView = createTextView(height = 44.toPxInt()) {
        setMarginsDefaulted(top = 12.toPxInt())
        setPadding(16.toPxInt(), 0, 16.toPxInt(), 0)
        setTextColor(Color.WHITE)
        textSize = 16F
        setLineSpacing(2.toPx(), 1F)
        setText(R.string.AI_recording_tap_to_start)
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private val progressRing = GradientArcDrawable()

    /**
     * Being 82dp and placed 12dp below the timer, against the button's 74dp and 16dp, the ring
     * extends 4dp above and below the button.
     */
    private val ringContainer = createView(82.toPxInt(), 82.toPxInt(), true) {
        setMarginsDefaulted(top = 12.toPxInt())
        background = progressRing
    }

    override fun onLifecycleCreated() {
        viewModel.isRecording.observe(this) { isRecording ->
            if (isRecording) {
                recordButton.setImageResource(R.drawable.kb_mic_button_recording)
                statusView.setText(R.string.AI_recording_tap_to_stop)
            } else {
                recordButton.setImageResource(R.drawable.kb_mic_button)

                // Read once recording stops. For example, 3000 ms gives the under-5s text plus the
                // panel, 30000 ms gives tap-to-start plus the panel, and 90000 ms gives only
                // tap-to-start.
                val duration = viewModel.duration.value ?: 0L
                if (duration > 0L) {
                    // Only a recording under 5 s is called too short.
                    statusView.setText(if (duration < 5000L) R.string.AI_status_under_5s else R.string.AI_recording_tap_to_start)

                    if (duration < 60000L) {
                        val panel = EmptyStatePanel(context)
                        panel.setCallback(PanelCallback(this@RecordView))
                        showDialog(panel, 3)
                    }
                } else {
                    statusView.setText(R.string.AI_recording_tap_to_start)
                }
            }
        }
        viewModel.duration.observe(this) { duration ->
            if (duration > 0L) {
                ringContainer.visibility = View.VISIBLE

                // Integer division truncates, so 1999 ms shows as 1 second.
                val durationSeconds = (duration / 1000).toInt()
                timerView.text = formatDuration(durationSeconds)

                // 360 / 60 seconds
                val sweep = (duration / 1000).toFloat() * 6F
                progressRing.sweepAngle = when {
                    sweep < 0F -> 0F
                    sweep > 360F -> 360F
                    else -> sweep
                }
                progressRing.invalidateSelf()
            } else {
                timerView.text = ""
                // A zero or negative duration clears the timer and removes the ring from layout.
                ringContainer.visibility = View.GONE
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutAligned(timerView, y = 0)
        layoutAligned(recordButton, y = timerView.bottom + recordButton.marginTop)
        layoutAligned(ringContainer, y = timerView.bottom + ringContainer.marginTop)
        layoutAligned(statusView, y = recordButton.bottom + statusView.marginTop)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        // The ring is skipped because it sits over the button and adds no height of its own.
        val size = children.filter { view ->
            view != ringContainer
        }.fold(0) { acc, view ->
            acc + view.getHeightWithMargins()
        }

        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(size, heightMeasureSpec)
        )
    }
}
