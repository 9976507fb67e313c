/*
 * Builds the sing test recording screen, with a title, a tips header, a wave animation, a record
 * button and a duration label. Once onReady runs, the activity-scoped RecordingViewModel drives
 * the view: recording state, elapsed duration and volume, where volume scales the wave. The record
 * button checks for RECORD_AUDIO before anything starts. onLayout places only the header and the
 * wave, after the base layout pass.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest.result

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.myvoice.match.BaseRecordingLayout
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestActivity
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestRecordButton
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestTitleLayout
import com.cydetro.ralnerix.ui.myvoice.match.singtest.WaveAnimationView
import kotlin.math.roundToInt
import recording.RecordingViewModel
import app.util.formatDuration
import app.util.isPermissionGranted as hasPermission
import app.ui.setDebouncedClickListener as bindClick
import app.ui.dp
import app.ui.setMarginsDefaulted as margin
import app.ui.layoutAt as placeInGravity
import app.ui.textView

class SingTestRecordingLayout(context: Context) : BaseRecordingLayout(context) {

    /**
     * Scoped to the hosting activity, so views of the same activity share one instance; a context
     * that is not a ComponentActivity makes the cast throw.
     */
    private val viewModel: RecordingViewModel by
    (this.context as ComponentActivity).viewModels()
    override fun onReady() {
        viewModel.isRecording.observe(this) { isRecording ->
            updateRecordingState(isRecording, viewModel.duration.value ?: 0L)
        }
        // Duration is in milliseconds, and integer division by 1000 drops the fraction, so 1999
        // shows as 1 second; zero or a negative value clears the label.
        viewModel.duration.observe(this) { duration ->
            if (duration > 0L) {
                tvDuration.text = formatDuration((duration / 1000).toInt())
            } else {
                tvDuration.text = ""
            }
        }

        // 平滑波形动画：按音量把波形缩放到 1 ~ min(maxScale, 2.5) 之间
        viewModel.volume.observe(this) { volume ->
            val safeMaxScale = minOf(maxScale.toDouble(), 2.5)
            // With maxScale 3.0 the cap is 2.5, so volume 0 gives 1.0, volume 50 gives 1 + 1.5 *
            // 0.5 = 1.75 and volume 100 gives 2.5.
            val dynamicScale = ((1 + (safeMaxScale - 1) * volume / 100).toDouble()).toFloat()

            waveView.animateWave(targetScale = dynamicScale)
        }
    }

    private val maxScale = 3.0f

    override val titleLayout: SingTestTitleLayout
    private val headerText: AppCompatTextView
    private val waveView: WaveAnimationView
    override val btnRecord: SingTestRecordButton
    override val tvDuration: AppCompatTextView

    init {
        titleLayout = SingTestTitleLayout(context).also { addView(it) }

        headerText =
            textView {
                margin(
                    dp(16),
                    dp(40),
                    dp(16)
                )
                textSize = 18f
                setTextColor(Color.WHITE)
                setText(R.string.match_singing_tips)
            }
        waveView = WaveAnimationView(context).apply {
            layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }.also { addView(it) }

        btnRecord = SingTestRecordButton(context).apply {
            layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            margin(
                bottom = dp(12)
            )
        }.also {
            addView(it)
            it.bindClick {
                val activity = context as SingTestActivity
                val hasPermission = activity.hasPermission(Manifest.permission.RECORD_AUDIO)

                // Recording goes through the activity's own viewModel only when audio permission
                // is already held; otherwise the tap just launches the permission request. Any
                // host other than SingTestActivity makes the cast above throw.
                if (hasPermission) activity.viewModel.onRecordClick() else activity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }

        tvDuration = textView {
            margin(
                bottom = dp(8)
            )
            textSize = 16f
            setTextColor(Color.WHITE)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The base pass runs first so tvLabel's bottom is current before the header is stacked
        // beneath it.
        super.onLayout(changed, left, top, right, bottom)

        headerText.placeInGravity(
            headerText.marginLeft,
            tvLabel.bottom + headerText.marginTop,
            topGravity = Gravity.START
        )
        // The wave's top sits at 44% of this view's height, so a 1000 px tall layout puts it at
        // 440 px, centred horizontally.
        waveView.placeInGravity(0, ((bottom - top) * 0.44f).roundToInt(), topGravity = Gravity.CENTER_HORIZONTAL)
    }
}
