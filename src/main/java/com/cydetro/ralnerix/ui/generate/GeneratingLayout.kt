/*
 * Shows a progress screen built entirely in code. A close icon, title and subtitle sit at the top,
 * a spinner with a percentage, a primary label and a countdown sit in the middle, and an action
 * button with a hint sits at the bottom. Each child is created and styled as a property, sized in
 * onMeasure and placed by hand in onLayout. Later placements read the bounds of views placed
 * earlier, so the order of the layoutAt calls matters. The icon and the action button both close
 * the screen through dismiss().
 */
package com.cydetro.ralnerix.ui.generate

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity
import kotlin.math.roundToInt
import app.ui.applyPressEffect as applyClickEffect
import app.ui.centerY
import app.ui.dp
import app.ui.imageView
import app.ui.layoutAt
import app.ui.layoutHeight
import app.ui.setDebouncedClickListener as onClick
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setOffset
import app.ui.setTextAppearance
import app.ui.textView
import app.ui.base.imageTextView

class GeneratingLayout(context: Context) : BaseGeneratingLayout(context) {
    /**
     * Tapping the 44dp icon closes the screen without any other action.
     */
    val iconView: AppCompatImageView = imageView(dp(44), dp(44)) {
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.ic_down)
        applyClickEffect()
        onClick { dismiss() }
    }
    /**
     * The 48dp side margins are wider than the 44dp icon, so the centered title keeps clear of it;
     * -0x1 is the ARGB int for opaque white.
     */
    val titleView: AppCompatTextView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setOffset(dp(48), dp(2), dp(48), 0)
        setTextColor(-0x1)
        setTextSize(18f)
        setFontWeight(600)
        gravity = Gravity.CENTER
    }
    /**
     * Uses the same side margins as the title so both lines center over the same width.
     */
    val subtitleView: AppCompatTextView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setOffset(dp(48), 0, dp(48), 0)
        setTextColor(-0x1)
        setTextSize(12f)
        setFontWeight(400)
        gravity = Gravity.CENTER
    }
    val spinnerView: AppCompatImageView = imageView {
        setImageResource(R.drawable.ic_loading)
    }
    /**
     * Starts at the zero-percent string; nothing in this class changes it afterwards.
     */
    val percentView: AppCompatTextView = textView {
        setText(R.string.common_zeroPercent)
        setTextSize(24f)
        setFontWeight(700)
        setTextAppearance(R.attr.textFromWhite1000, R.attr.textFromWhite500)
    }
    val primaryTextView: AppCompatTextView = textView {
        setText(R.string.progress_primary)
        setTextSize(24f)
        setFontWeight(700)
        setTextAppearance(R.attr.textFromWhite1000, R.attr.textFromWhite500)
    }
    val countdownView: AppCompatTextView = textView {
        setOffset(top = dp(4))
        // The countdown string is formatted with 10 as its starting value.
        setText(context.getString(R.string.progress_countdown, 10))
        setTextColor(-0x1)
        setTextSize(18f)
        setFontWeight(600)
    }
    val actionView: AppCompatTextView = imageTextView(R.string.common_notify, R.drawable.ic_arrow_right).apply {
        setOffset(left = dp(16), right = dp(16), bottom = dp(80))
        onClick {
            // If the context is not a MainActivity, no permission is requested, but the screen is
            // still dismissed.
            val activity = context as? MainActivity
            // Ask for the notification permission once, unless the user has already declined it
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED && !activity.shouldShowRequestPermissionRationale(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                activity.permissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            // Runs right after launching the request, without waiting for the user's answer.
            dismiss()
        }
    }
    /**
     * onLayout measures this 20dp top margin from the action button's bottom, not from the top of
     * the layout.
     */
    val hintView: AppCompatTextView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setOffset(dp(16), dp(20), dp(16))
        setText(R.string.progress_hint_quietCompute)
        setTextColor(-0x1)
        setTextSize(12f)
        setFontWeight(400)
        gravity = Gravity.CENTER
    }

    /**
     * All coordinates are relative to this view, so bottom - top is its own height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        iconView.layoutAt(
            x = iconView.marginLeft,
            y = iconView.marginTop,
            gravity = Gravity.START
        )
        titleView.layoutAt(
            x = titleView.marginLeft,
            y = titleView.marginTop,
            gravity = Gravity.START
        )
        // Must come after the title because it reads titleView.bottom.
        subtitleView.layoutAt(
            x = subtitleView.marginLeft, y = titleView.bottom + subtitleView.marginTop,
            gravity = Gravity.START
        )
        // The action button sits at the bottom of the layout
        actionView.layoutAt(
            x = actionView.marginLeft,
            y = bottom - top - actionView.layoutHeight,
            gravity = Gravity.START
        )
        // Must come after actionView because it reads actionView.bottom.
        hintView.layoutAt(
            x = hintView.marginLeft, y = actionView.bottom + hintView.marginTop,
            gravity = Gravity.START
        )
        // The spinner is placed at 60% of the free space between the icon and the action button
        val iconSpaceHeight = (actionView.top - iconView.bottom)
        spinnerView.layoutAt(
            x = spinnerView.marginLeft,
            y = (iconView.bottom + (iconSpaceHeight - spinnerView.layoutHeight) * 0.6f).roundToInt(),
            gravity = Gravity.CENTER_HORIZONTAL
        )
        // The three texts are stacked and centered on the spinner
        val spinnerCenter = spinnerView.centerY
        // Example: if the spinner center is 394 and the three texts total 120, the percent text
        // starts at 334, and each following text starts at the bottom of the one above it.
        val textHeight = percentView.layoutHeight + primaryTextView.layoutHeight + countdownView.layoutHeight
        percentView.layoutAt(
            x = 0,
            y = spinnerCenter - textHeight / 2,
            gravity = Gravity.CENTER_HORIZONTAL
        )
        primaryTextView.layoutAt(
            x = 0,
            y = percentView.bottom,
            gravity = Gravity.CENTER_HORIZONTAL
        )
        countdownView.layoutAt(
            x = 0,
            y = primaryTextView.bottom,
            gravity = Gravity.CENTER_HORIZONTAL
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in children) {
            // Used width and height are both passed as zero, so every child is measured against
            // the whole parent spec. Overlap is avoided only by the positions chosen in onLayout.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
