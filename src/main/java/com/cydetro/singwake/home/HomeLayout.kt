/*
 * Builds the home screen: a logo, a full-size scroll view holding HomeDetailLayout, and a start
 * button pinned to the bottom, over a background drawable. Children are added in declaration
 * order, so the button is drawn above the scroll view and the scroll view above the logo. When
 * attached inside an Activity it switches the window to edge-to-edge drawing with a transparent
 * status bar. Tapping the button dispatches the view model's open-page callback.
 */
package com.cydetro.singwake.home

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.WindowCompat
import androidx.core.view.children
import androidx.core.view.doOnNextLayout
import com.cydetro.singwake.R
import viewmodel.VoiceViewModel
import app.ui.DimenConverter
import app.ui.DrawableHelper
import app.ui.ViewClickBinder
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils

class HomeLayout(context: Context) : ViewGroup(context) {
    /**
     * The cast runs when the delegate is created, before any child exists, so constructing this
     * view needs a ComponentActivity context; the view model itself is obtained on first access.
     */
    private val viewModel: VoiceViewModel by (this.context as ComponentActivity).viewModels()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A context that is not an Activity skips the window changes entirely.
        val window = (context as? Activity)?.window ?: return
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
    }

    val logoImage: AppCompatImageView = ViewFactory.imageView(this) {
        ViewUtils.applySystemBarInsets(this, top = true)
        setImageResource(R.drawable.ic_logo)
    }
    val scrollView: ScrollView = ScrollView(context).apply {
        layoutParams = MarginLayoutParams(-1, -1)
        addView(HomeDetailLayout(context))
    }.also { addView(it) }
    val startButton: AppCompatTextView = ViewFactory.textView(this, -1, DimenConverter.dpToPx(44)) {
        val h = DimenConverter.dpToPx(16)
        val t = DimenConverter.dpToPx(20)
        ViewStyler.setMargins(this, h, right = h, bottom = t)
        setPadding(0, 0, DimenConverter.dpToPx(6), 0)
        ViewStyler.setTextStyle(this, 18f, R.color.c_5d352d, 700)
        setText(R.string.start_and_sing)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vector, 0, 0, 0)
        // A view created moments earlier has not been laid out yet, so the deferred branch runs
        // here; the else branch covers a view that is already laid out.
        if (!isLaidOut || isLayoutRequested) {
            doOnNextLayout { ViewUtils.refreshAfterLayout(this) }
        } else ViewUtils.refreshAfterLayout(this)
        compoundDrawablePadding = DimenConverter.dpToPx(2)
        val radius = DimenConverter.dpToFloat(22)
        gravity = Gravity.CENTER
        val drawable = GradientDrawable()
        drawable.setCornerRadius(radius)
        drawable.setOrientation(GradientDrawable.Orientation.BL_TR)
        drawable.setColors(resources.getIntArray(R.array.primary_gradient))
        background = DrawableHelper.withRipple(drawable, context, radius)
        ViewClickBinder.setClickListener(this) { viewModel.openPageCallback.dispatchOrNull() }
    }

    init {
        setBackgroundResource(R.drawable.bg_home)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The logo sits at its top margin, or at 0 when its params carry no margins.
        logoImage.let { ViewUtils.layoutAt(it, y = (it.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) }
        ViewUtils.layoutAt(scrollView, 0, 0)
        // This is the view's own height in local coordinates; for example, a 2000px height and a
        // 192px button-with-margins result place the button at y 1808.
        val bottom = b - t
        // Start button is pinned to the bottom edge, keeping its margins.
        ViewUtils.layoutAt(startButton, y = bottom - ViewUtils.measuredHeightWithMargins(startButton))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
