/*
 * Shows a full-screen onboarding screen with a picture, the app name in gradient letters and a
 * subtitle, stacked and centered horizontally over a background drawable. Each child is configured
 * by an init object when created. onMeasure measures the children with their margins, and onLayout
 * chains them downward so that each starts below the previous one's bottom plus its own top
 * margin. When attached to an Activity the window goes edge-to-edge. navVipIfNecessary records and
 * logs that the guide was shown when the host is MainActivity.
 */
package com.cydetro.singwake.guide

import A2.IndexedRunnable
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.children
import app.ui.dp
import app.ui.getStringRes as getString
import app.ui.imageView
import app.ui.layoutAt as layoutChild
import app.ui.applyGradientWhenLaidOut as setColor
import app.ui.applySystemBarMargins as setScaleReverse
import app.ui.setMarginsDefaulted as setStyledMargins
import app.ui.setTextStyle as setTextSizeAndColor
import app.ui.textView
import app.ui.weight
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import p5.AppInfoProvider
import Z5.EventTracker

class GuideLayout(context: Context) : ViewGroup(context) {

    private val guideImageView = imageView(init = GuideImageInit)

    private val titleView = textView(init = TitleTextInit(context))

    private val subtitleView = textView(init = SubtitleTextInit(context))

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without an Activity there is no window, so the system bars are left as they are; with
        // decor fitting off and transparent bars the background draws beneath them.
        val window = (context as? Activity)?.window ?: return
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    init {
        setBackgroundResource(R.drawable.bg)
        // Posted to this view's message queue, so the runnable runs on the main thread about 500
        // ms later.
        postDelayed(IndexedRunnable(context, 14, this), 500L)
    }

    private class SubtitleTextInit(val context : Context) : (TextView) -> Unit {
        override fun invoke(p1: TextView) {
            p1.setStyledMargins(top = 18.dp())
            p1.setTextSizeAndColor(16f, R.color.hintText, 400)
            // The app name is passed as the argument of the guide_subtitle format string.
            p1.text = context.getString(R.string.guide_subtitle, p1.getString(R.string.appName))
        }
    }

    private class TitleTextInit(val context: Context) : (TextView) -> Unit {

        override fun invoke(it: TextView) {
            it.setStyledMargins(top = 4.dp())
            it.weight = 700
            it.setTextSize(32f)
            // Puts a space between every character, so a name "Abc" shows as "A b c".
            val title = it.getString(R.string.appName).toCharArray().joinToString(" ")
            it.text = title
            it.setColor(context.resources.getIntArray(R.array.guide_gradient_colors), floatArrayOf(0f, 1f))
        }

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val margin = guideImageView.layoutParams as? MarginLayoutParams
        layoutChild(0, margin?.topMargin ?: 0, Gravity.CENTER_HORIZONTAL, guideImageView)

        val titleMargin = titleView.layoutParams as? MarginLayoutParams
        // Example: if the image ends at 900 px and the title's top margin is 12 px, the title's
        // top is 912; the subtitle is placed under the title by the same rule.
        layoutChild(0, guideImageView.bottom + (titleMargin?.topMargin ?: 0), Gravity.CENTER_HORIZONTAL, titleView)

        val subTitleMargin = subtitleView.layoutParams as? MarginLayoutParams
        layoutChild(0, titleView.bottom + (subTitleMargin?.topMargin ?: 0), Gravity.CENTER_HORIZONTAL, subtitleView)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    fun navVipIfNecessary() {
        AppInfoProvider.instance.refresh()
        val activity = context as? MainActivity
        if (activity != null) {
            // Only a MainActivity host stores the show_guide flag in the default MMKV store and
            // sends the NewUserGuide event with its exposure value; the provider refresh runs for
            // any host.
            MMKV.defaultMMKV().putBoolean("show_guide", true)
            EventTracker.prepare()
            EventTracker.trackEvent(activity, "NewUserGuide", activity.exposure)
            activity.overridePendingTransition(0, 0)
        }
    }

    object GuideImageInit : (ImageView) -> Unit {
        override fun invoke(it: ImageView) {
            it.setStyledMargins(top = 160.dp())
            it.setImageResource(R.drawable.login_guide_image)
            it.setScaleReverse(top = true)
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
