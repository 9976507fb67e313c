/*
 * Shows a rotating spinner with a message centred beneath it. The spinner view comes from a
 * property initializer and the message view from inside the animator setup, so the spinner is the
 * first child, and both are styled by the initializer objects. onMeasure passes the parent's specs
 * to each child, and onLayout stacks the two views centred vertically.
 */
package com.cydetro.singwake.upload

import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.marginTop
import app.ui.imageView
import app.ui.heightWithMargins as measuredFullHeight
import app.ui.textView
import app.ui.layoutAt as updatePosition

class UploadWaitingLayout(context: Context) : ViewGroup(context) {
    /**
     * This is created before the init block runs, so the animator can target it.
     */
    private val spinnerView: AppCompatImageView = imageView(SpinnerInitializer)
    private val messageView: AppCompatTextView
    private val spinnerAnimator: ObjectAnimator

    init {
        // The spinner turns once every 1.5 s and restarts from 0 without end. It starts in the
        // constructor, stops on detach and starts again on reattach.
        spinnerAnimator = ObjectAnimator.ofFloat(spinnerView, "rotation", 0.0f, 360.0f).apply {
            duration = 1500L
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART

            messageView = textView(MessageInitializer)
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isStarted guard keeps the first attach from restarting the run begun in the
        // constructor. After a detach has cancelled it, the check is false and the animator starts
        // again.
        if (!spinnerAnimator.isStarted) spinnerAnimator.start()
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops the infinite repeat, which would otherwise never end on its own.
        spinnerAnimator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        // This sums every child's full height, then halves the space left over to get the
        // spinner's top, which centres the stack. For an 800 px tall view whose children add up to
        // 110 px, the top is (800 - 110) / 2 = 345. Integer division drops any odd pixel, and
        // content taller than the view gives a negative top.
        var totalHeight = 0

        children.forEach { child ->
            totalHeight += child.measuredFullHeight
        }

        totalHeight = b - t - totalHeight

        totalHeight /= 2
        spinnerView.updatePosition(
            left = 0,
            top = totalHeight,
            gravity = Gravity.CENTER_HORIZONTAL
        )
        // This reads the spinner's bottom, so the spinner must be placed first.
        messageView.updatePosition(
            left = 0,
            top = spinnerView.bottom + messageView.marginTop,
            gravity = Gravity.CENTER_HORIZONTAL
        )
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // Each child is measured against the parent's own specs, with no space marked as used.
        children.forEach { child ->
            measureChildWithMargins(
                child,
                widthMeasureSpec,
                0,
                heightMeasureSpec,
                0
            )
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
