/*
 * Builds the final guide screen: a title, a description with a tappable privacy policy link and a
 * gradient continue button, stacked upward from the bottom edge over a bitmap window background.
 * Tapping continue logs the tutorial completion and stores the show_guide flag in MMKV. Then, for
 * a MainActivity host, it either shows MainLayout or reports the guide end, depending on
 * Analytics.performedConversion. The class is open and its three views are public, so
 * GuideRateLayout can reuse the layout with other texts and handling.
 */
package com.cydetro.ralnerix.ui.guide

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.marginLeft
import buttons.primaryButton
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.ralnerix.ui.main.MainLayout
import com.tencent.mmkv.MMKV
import conversion.Analytics
import drawables.BitmapBackgroundDrawable
import events.NewUserGuideEndEvent
import guidekit.PrivacyLinkSpan
import tracking.EventLogger
import app.ui.applySystemBarInsets
import app.ui.dp
import app.ui.dpF
import app.ui.getStringRes as getString
import app.ui.layoutAt as layoutWithGravity
import app.ui.measuredHeightWithMargins
import app.ui.setDebouncedClickListener as onClick
import app.ui.setGradientBackground
import app.ui.setMarginsDefaulted as setStyle
import app.ui.setFontWeight as setTypefaceWeight
import app.ui.textView

open class GuidePrivacyLayout(context: Context) : ViewGroup(context) {
    val tvTitle: AppCompatTextView = textView(-1, -2, block = TitleStyle)
    val tvContent: AppCompatTextView = textView(-1, -2) {
        gravity = Gravity.CENTER_HORIZONTAL
        setStyle(leftMargin = 30.dp, rightMargin = 30.dp, bottomMargin = 86.dp)
        // The policy name is looked up once and used both as the format argument and as the text
        // to search for, so the span covers exactly the inserted words.
        val privacyPolicy = this@GuidePrivacyLayout.getString(R.string.string_appcompat_privacy_policy)
        var content: CharSequence = this@GuidePrivacyLayout.context.getString(
            R.string.view_text_guide_privacy_description,
            privacyPolicy
        )
        // Makes the privacy policy part of the description clickable
        val start = content.indexOf(privacyPolicy)
        // If the formatted description does not contain the name, the text stays plain with no
        // link. Example: a 14-character name found at index 40 gets the span over 40 until 54.
        if (start >= 0) {
            val end = privacyPolicy.length + start
            content = SpannableString(content).apply {
                setSpan(PrivacyLinkSpan(this@GuidePrivacyLayout), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        text = content
        // Routes touches on the text to its spans, which is how the link span receives taps.
        movementMethod = LinkMovementMethod.getInstance()
        textSize = 14f
        setTextColor(Color.WHITE)
    }
    val btnContinue: TextView = primaryButton(2131886130, height = 54.dp).apply {
        val colors = context.resources.getIntArray(R.array.home_padding_gradient)
        setStyle(leftMargin = 48.dp, rightMargin = 48.dp, bottomMargin = GuideLayout.BOTTOM_MARGIN)
        setGradientBackground(26.dpF, colors, GradientDrawable.Orientation.BL_TR)
        applySystemBarInsets(bottom = true)
        onClick {
            EventLogger.logEvent("Complete Tutorial")
            // Stored before the host check, so the flag is saved even when the host is not a
            // MainActivity and nothing else happens.
            MMKV.defaultMMKV().putBoolean("show_guide", true)
            (this@GuidePrivacyLayout.context as? MainActivity)?.let { activity ->
                if (Analytics.performedConversion.value == true) {
                    activity.showLayout(MainLayout(this@GuidePrivacyLayout.context))
                } else {
                    NewUserGuideEndEvent.report(activity, "NewUserGuide", activity.chLabelParams)
                    activity.overridePendingTransition(0, 0)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // decodeResource returns null when the drawable cannot be decoded, and the !! on the next
        // line then throws.
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_privacy_background)
        (context as Activity).window.setBackgroundDrawable(BitmapBackgroundDrawable(bitmap!!, true))
    }

    override fun onDetachedFromWindow() {
        // Restores the theme background colour that the bitmap replaced.
        super.onDetachedFromWindow()
        (context as Activity).window.setBackgroundDrawableResource(R.color.theme_background)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { child -> super.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The views form a bottom-up chain: the button sits on the bottom edge, then content and
        // title are each placed from the top of the view below, so this order must be kept.
        layoutWithGravity(0, b - t - btnContinue.measuredHeightWithMargins, Gravity.CENTER_HORIZONTAL, btnContinue)
        layoutWithGravity(tvContent.marginLeft, btnContinue.top - tvContent.measuredHeightWithMargins, Gravity.START, tvContent)
        layoutWithGravity(tvTitle.marginLeft, tvContent.top - tvTitle.measuredHeightWithMargins, Gravity.START, tvTitle)
    }

    object TitleStyle : (TextView) -> Unit {
        override fun invoke(view: TextView) {
            view.gravity = Gravity.CENTER_HORIZONTAL
            view.setStyle(bottomMargin = 27.dp)
            view.setText(R.string.strings_appcompat_privacy_policy)
            view.textSize = 32f
            view.setTextColor(Color.WHITE)
            view.setTypefaceWeight(600)
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
