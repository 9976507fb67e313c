/*
 * Celebrity-test variant of the recording screen, adding a title, a rounded list of celebrity
 * results, the record button and a duration text to the base layout. A tap on the button starts
 * the activity's recorder or asks for the audio permission. Two LiveData observers registered in
 * onReady push the recording state and the elapsed time into the views. onLayout lets the base
 * place its views first and then places the list under the label.
 */
package com.cydetro.ralnerix.ui.myvoice.match.celebritytest

import adapters.CelebrityAdapter
import app.util.formatDuration
import app.util.isPermissionGranted
import app.ui.resolveColor as colorRes
import app.ui.dp
import app.ui.dpf
import app.ui.setDebouncedClickListener as onClick
import app.ui.layoutAt as place
import app.ui.recyclerView
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setRoundedBackground
import app.ui.textView
import viewmodels.CelebrityTestViewModel

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.myvoice.match.BaseRecordingLayout
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestRecordButton
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestTitleLayout

class CelebrityTestRecordingLayout(context: Context) : BaseRecordingLayout(context) {
    /**
     * The view model is scoped to the hosting activity, so the context must be a
     * ComponentActivity.
     */
    private val viewModel: CelebrityTestViewModel by (this.context as ComponentActivity).viewModels<CelebrityTestViewModel>()
    private val titleView: SingTestTitleLayout
    override val btnRecord: SingTestRecordButton
    override val tvDuration: AppCompatTextView

    private val adapter = CelebrityAdapter().apply { labelResId = R.string.match_score_your_voice_match }
    private val recyclerView: RecyclerView
    init {
        val layout = SingTestTitleLayout(context)
        layout.setTitle(R.string.title_celebrity_test)
        addView(layout)
        titleView = layout

        // Full width (-1 is MATCH_PARENT) and half the screen height in pixels, for example 1200
        // on a 2400 px tall screen.
        recyclerView = recyclerView(-1, resources.displayMetrics.heightPixels / 2) {
            setMargins(left = 16.dp, top = 24.dp, right = 16.dp)

            val pad = 20.dp
            setPadding(pad, pad, pad, pad)
            setClipToPadding(false)
            setRoundedBackground(16.dpf, colorRes(R.color.black))

            // The qualified name is needed because a plain adapter inside this block would refer
            // to the RecyclerView's own property.
            adapter = this@CelebrityTestRecordingLayout.adapter

        }

        val button = SingTestRecordButton(context)
        button.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        button.setMargins(bottom = 12.dp)
        addView(button)
        button.onClick {
            // Assumes the context is a CelebrityTestActivity. Without the permission, a tap only
            // launches the request and does not start recording.
            val activity = context as CelebrityTestActivity
            if (activity.isPermissionGranted("android.permission.RECORD_AUDIO")) {
                activity.recorder.start()
            } else {
                activity.permissionLauncher.launch("android.permission.RECORD_AUDIO")
            }
        }
        btnRecord = button

        tvDuration = textView(block = object : Function1<TextView, Unit> {
            override fun invoke(view: TextView) {
                view.setMargins(bottom = 8.dp)
                view.setTextSize(16f)
                view.setTextColor(Color.WHITE)
            }
        })
    }

    override val titleLayout: SingTestTitleLayout
        get() = titleView

    override fun onReady() {
        // Reads the latest duration, defaulting to 0, so an unset value shows the tap-to-record
        // prompt when idle.
        viewModel.isRecording.observe(this) { isRecording ->
            updateRecordingState(isRecording, viewModel.recordingDuration.value ?: 0L)
        }
        viewModel.recordingDuration.observe(this) { durationMs ->
            if (durationMs > 0) {
                // Milliseconds are truncated to whole seconds, so 65400 becomes 65 before
                // formatting.
                tvDuration.text = formatDuration((durationMs / 1000).toInt())
            } else {
                tvDuration.text = ""
            }
        }
    }

    final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // super must run first, because the list's top comes from tvLabel.bottom, which is only
        // valid after the base onLayout has placed the label.
        super.onLayout(changed, l, t, r, b)

        recyclerView.let { child ->
            val margins = child.layoutParams as? ViewGroup.MarginLayoutParams
            val childLeft = margins?.leftMargin ?: 0
            val childTop = tvLabel.bottom + (margins?.topMargin ?: 0)
            child.place(x = childLeft, y = childTop, horizontalGravity = Gravity.START)
        }
    }

}
