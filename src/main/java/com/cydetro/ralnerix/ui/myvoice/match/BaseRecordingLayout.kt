/*
 * Lays out a recording screen shared by subclasses: a title, a label, a record button with status
 * text below it and a duration text above it. Subclasses supply the title, button and duration
 * views, while the label and status views are built here. onMeasure measures every child, then
 * onLayout stacks the views from top to bottom. Each position is read from the bounds of a view
 * placed earlier, so the order of placement matters. updateRecordingState switches the button
 * icon, pulse animation and status text between recording and idle.
 */
package com.cydetro.ralnerix.ui.myvoice.match

import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestRecordButton
import com.cydetro.ralnerix.ui.myvoice.match.singtest.SingTestTitleLayout
import com.cydetro.common.LifecycleViewGroup
import com.cydetro.common.ToastHelper
import app.ui.dp
import app.ui.layoutHeight
import app.ui.layoutAt as place
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import androidx.core.view.children

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import kotlin.math.roundToInt

abstract class BaseRecordingLayout(context: Context) : LifecycleViewGroup(context) {

    abstract val titleLayout: SingTestTitleLayout
    abstract val btnRecord: SingTestRecordButton
    abstract val tvDuration: TextView

    val tvLabel: AppCompatTextView = textView(block = LabelStyle)
    private val tvStatus: AppCompatTextView = textView(block = HintStyle)

    /**
     * When idle, a recordingMs above zero means a take exists. For example, 45000 ms shows the
     * recorded text plus a short-recording toast, 60000 ms or more shows only the recorded text,
     * and 0 resets the status to the tap-to-record prompt.
     */
    fun updateRecordingState(isRecording: Boolean, recordingMs: Long) {
        val view = tvStatus
        if (isRecording) {
            btnRecord.pulseView.startAnimation(btnRecord.pulseAnimation)
            btnRecord.iconView.setImageResource(R.drawable.ic_stop)
            view.setText(R.string.my_voice_tap_to_stop)
        } else {
            btnRecord.pulseView.clearAnimation()
            btnRecord.iconView.setImageResource(R.drawable.ic_microphone)
            if (recordingMs > 0) {
                view.setText(R.string.smart_match_recorded)
                if (recordingMs < 60000L) ToastHelper.show(this, R.string.smart_match_recording_short)
            } else {
                view.setText(R.string.my_voice_tap_to_record)
            }
        }

    }

    /**
     * The title is placed first because the label's top is computed from titleLayout.bottom. The
     * button is placed before the status and duration views because they read its bottom and top.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleLayout.let { child ->
            val margins = child.layoutParams as? ViewGroup.MarginLayoutParams
            val childTop = margins?.topMargin ?: 0
            child.place(x = 0, y = childTop, horizontalGravity = Gravity.START)
        }

        tvLabel.let { child ->
            val margins = child.layoutParams as? ViewGroup.MarginLayoutParams
            val childLeft = margins?.leftMargin ?: 0
            val childTop = titleLayout.bottom + (margins?.topMargin ?: 0)
            child.place(x = childLeft, y = childTop, horizontalGravity = Gravity.START)
        }

        // The record button starts at 76% of the layout height.
        val curYCenter = ((b - t) * 0.76f).roundToInt()

        btnRecord.let { child ->
            val margins = child.layoutParams as? ViewGroup.MarginLayoutParams
            val childLeft = margins?.leftMargin ?: 0
            child.place(x = childLeft, y = curYCenter, horizontalGravity = Gravity.CENTER_HORIZONTAL)
        }

        tvStatus.let { child ->
            val margins = child.layoutParams as? ViewGroup.MarginLayoutParams
            val childLeft = margins?.leftMargin ?: 0
            val childTop = btnRecord.bottom
            child.place(x = childLeft, y = childTop, horizontalGravity = Gravity.CENTER_HORIZONTAL)
        }

        // The duration view ends exactly at the button's top, so no margin of its own is added to
        // this position.
        tvDuration.let { child ->
            val childTop = btnRecord.top - child.layoutHeight
            child.place(x = 0, y = childTop, horizontalGravity = Gravity.CENTER_HORIZONTAL)
        }
    }

    /**
     * Final, so subclasses cannot change measuring. The title is measured without margins, and
     * every other child is measured with its margins and no space already used.
     */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        measureChild(titleLayout, widthMeasureSpec, heightMeasureSpec)

        children.filter { it != titleLayout }.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Passed as the textView builder block so tvLabel is styled and given its text when it is
     * created.
     */
    private object LabelStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.setMargins(left = 16.dp, top = 24.dp, right = 16.dp)
            view.setTextSize(32f)
            view.setTextColor(Color.WHITE)
            view.setFontWeight(600)
            view.setText(R.string.voice_cloner_or_clone)
        }
    }

    /**
     * Sets the status view's initial idle prompt, which updateRecordingState later replaces.
     */
    private object HintStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.setMargins(top = 12.dp)
            view.setTextSize(16f)
            view.setTextColor(Color.WHITE)
            view.setGravity(Gravity.CENTER)
            view.setText(R.string.my_voice_tap_to_record)
        }
    }
}
