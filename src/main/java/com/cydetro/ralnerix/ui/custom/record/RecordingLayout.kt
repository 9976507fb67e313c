/*
 * Lays out a recording screen by hand, with a close button, a title, a rounded list and an
 * AudioBar. onMeasure picks, from orientation and leftover height, whether the title sits beside
 * the close button (stacked) and how much room the list gets. onLayout reads that flag, so it
 * relies on a prior measure pass. The init block observes the activity's RecordingViewModel to
 * start recording and to show or dismiss a loading dialog. The context must be a ComponentActivity
 * and a LifecycleOwner, or the casts throw.
 */
package com.cydetro.ralnerix.ui.custom.record

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import dialog.LoadingDialog
import listener.ContextDismissListener
import recording.RecordingAdapter
import recording.RecordingViewModel
import app.util.isLandscape
import app.ui.applyRippleBackground as addRipple
import app.ui.centerY
import app.ui.dp
import app.ui.dpf
import app.ui.heightWithMargins as fullHeight
import app.ui.resolveColor as getColorCompat
import app.ui.halfHeight
import app.ui.imageView
import app.ui.layoutAt as placeView
import app.ui.recyclerView
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setRoundBackground
import app.ui.textView
import app.ui.setDebouncedClickListener as viewClick

internal class RecordingLayout(context: Context) : ViewGroup(context) {

    /**
     * One adapter instance, attached to the list below.
     */
    private val adapter = RecordingAdapter().apply { textRes = 2131886458 }

    // When set, the title is centered beside the close button instead of placed below it.
    private var stacked = false

    /**
     * Holds the dialog from the latest showLoading emission so hideLoading can dismiss it.
     */
    private var loadingDialog: LoadingDialog? = null

    private val closeButton = imageView(44.dp, 44.dp) {
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(2131230906)
        addRipple()

        // The as? cast yields null for a non-Activity context, so the click then does nothing.
        viewClick {
            (context as? Activity)?.finish()
        }
    }

    private val titleView = textView {
        setMargins(16.dp, 8.dp, 16.dp)

        setTextColor(Color.WHITE)
        textSize = 32f
        setFontWeight(600)

        setText(2131886462)
    }

    private val recyclerView = recyclerView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
        setMargins(16.dp, 24.dp, 16.dp, 24.dp)

        val padding = 20.dp
        setPadding(padding, padding, padding, padding)
        clipToPadding = false

        setRoundBackground(16.dpf, backgroundColor = getColorCompat(2131099683))
        adapter = this@RecordingLayout.adapter
    }

    /**
     * MarginLayoutParams lets fullHeight and measureChildWithMargins read its margins; onMeasure
     * overwrites the width in landscape.
     */
    private val audioBar = AudioBar(context).apply {
        layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }.also { addView(it) }

    /**
     * Resolved lazily from the host activity, so the view shares the activity's view model
     * instance.
     */
    private val viewModel: RecordingViewModel by (this.context as ComponentActivity).viewModels()

    init {
        // Smart-casts context so it can serve as the observer owner below.
        context as LifecycleOwner

        viewModel.startRequested.observe(context) {
            if (it!!) viewModel.startRecording()
        }

        viewModel.showLoading.observe(context) {
            if (it) {
                val dialog = LoadingDialog(context)
                loadingDialog = dialog
                dialog.show()
                loadingDialog?.setOnDismissListener(ContextDismissListener(context, 3))
            }
        }

        viewModel.hideLoading.observe(context) {
            if (it) loadingDialog?.dismiss()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isLandscape) {
            stacked = true
            // The bar takes a third of the width, e.g. 1200px gives a 400px bar.
            val audioBarWidth = MeasureSpec.getSize(widthMeasureSpec) / 3

            audioBar.layoutParams.width = audioBarWidth

            children.filter { it != recyclerView }.forEach {
                measureChild(it, widthMeasureSpec, heightMeasureSpec)
            }

            // The bar's width is passed as used width, so the list fits beside it; only the
            // title's height counts as used height.
            measureChildWithMargins(recyclerView, widthMeasureSpec, audioBarWidth, heightMeasureSpec, titleView.fullHeight)

            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        } else {
            var usedHeight = 0
            // Sums the full heights, margins included, of every child but the list.
            children.filter { it != recyclerView }.forEach {
                measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
                usedHeight += it.fullHeight
            }

            // Too little room left for the list: move the title up beside the close button.
            if (MeasureSpec.getSize(heightMeasureSpec) - usedHeight < 360.dp) {
                stacked = true
                // Stacked mode frees the title's row. E.g. with an 800px height, 500px used and
                // 1dp equal to 1px, 300 is under 360, so a 60px title is subtracted and the list
                // is measured with 440px used.
                usedHeight -= titleView.fullHeight
            } else {
                stacked = false
            }

            // The list is measured last and gets whatever height remains.
            measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, usedHeight)

            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        placeView(closeButton.marginLeft, closeButton.marginTop, Gravity.START, closeButton)
        if (stacked) {
            // Centers the title vertically on the close button's center.
            placeView(0, closeButton.centerY - titleView.halfHeight, Gravity.CENTER_HORIZONTAL, titleView)
        } else {
            placeView(titleView.marginLeft, closeButton.bottom + titleView.marginTop, Gravity.START, titleView)
        }
        // The list always starts below the title's bottom edge, whichever title position was
        // chosen.
        placeView(recyclerView.marginLeft, titleView.bottom + recyclerView.marginTop, Gravity.START, recyclerView)

        // In landscape the bar is centered vertically on the list; in portrait it sits at this
        // view's bottom edge.
        val audioBarBottom = if (isLandscape) {
            recyclerView.centerY + audioBar.fullHeight / 2
        } else {
            b - t
        }
        placeView(0, audioBarBottom - audioBar.fullHeight, Gravity.END, audioBar)
    }

}
