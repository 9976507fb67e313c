/*
 * Builds a vertical privacy consent popup: a title, the agreement text with a tappable privacy
 * policy phrase, a start button and a cancel button. onMeasure sums the children's heights with
 * their margins, and onLayout places each child under the previous one, so the order of creation
 * in init is the order on screen. The host supplies behavior through setConfirmCallback and
 * setDismissCallback, which replace the lambdas the two buttons call when tapped.
 */
package com.cydetro.singwake.guide

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.children
import com.cydetro.singwake.R
import app.util.PrivacyPolicySpan
import app.ui.DimenConverter
import app.ui.DrawableHelper
import app.ui.ViewClickBinder
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils

class PrivacyPopupLayout(context: Context) : ViewGroup(context) {
    /**
     * Both callbacks start as no-ops, so a tap before a setter runs does nothing beyond what the
     * click handler itself adds.
     */
    private var dismissCallback: () -> Unit = {}
    private var confirmCallback: () -> Unit = {}

    init {
        ViewFactory.textView(this) {
            ViewStyler.setMargins(this, top = DimenConverter.dpToPx(28))
            setText(R.string.small_tips)
            ViewStyler.setTextStyle(this, 18f, R.color.c_5d352d, 600)
        }
        ViewFactory.textView(this, -1, -2) {
            ViewStyler.setMargins(this, DimenConverter.dpToPx(32), DimenConverter.dpToPx(22), DimenConverter.dpToPx(32))
            setTextColor(ViewUtils.colorOf(this, R.color.c_5d352d))
            setText(buildPrivacySpannable())
            // Routes touches on the text to its click spans; without it the privacy policy span
            // would not react to taps.
            setMovementMethod(LinkMovementMethod.getInstance())
            setTextSize(16f)
            ViewStyler.setFontWeight(this, 400)
        }
        ViewFactory.textView(this, -1, DimenConverter.dpToPx(44)) {
            ViewStyler.setMargins(this, DimenConverter.dpToPx(30), DimenConverter.dpToPx(24), DimenConverter.dpToPx(30))
            setText(R.string.start)
            gravity = Gravity.CENTER
            val array = context.resources.getIntArray(R.array.primary_gradient)
            DrawableHelper.setGradientBackground(this, DimenConverter.dpToFloat(26), array)
            setTextColor(ViewUtils.colorOf(this, R.color.c_5d352d))
            ViewStyler.setFontWeight(this, 600)
            // Reads the field at click time, so a callback set after construction is the one that
            // runs.
            ViewClickBinder.setClickListener(this) { confirmCallback() }
        }
        ViewFactory.textView(this) {
            ViewStyler.setMargins(this, top = DimenConverter.dpToPx(10), bottom = DimenConverter.dpToPx(20))
            val offset = DimenConverter.dpToPx(8)
            setPadding(offset, offset, offset, offset)
            setText(R.string.cancel)
            ViewStyler.setFontWeight(this, 600)
            setTextColor(DimenConverter.withAlpha(ViewUtils.colorOf(this, R.color.c_5d352d), 0.6f))
            // Cancel runs the dismiss callback, then finishes the host only when the context is
            // an Activity. With any other context, only the callback runs.
            ViewClickBinder.setClickListener(this) {
                dismissCallback()
                (context as? Activity)?.finish()
            }
        }
    }

    // Makes the privacy policy phrase inside the agreement text clickable.
    private fun buildPrivacySpannable(): CharSequence {
        val token = ViewUtils.stringOf(this, R.string.privacy_policy)
        val text: CharSequence = context.getString(R.string.privacy_agreement)
        // indexOf finds only the first occurrence, so only that one is linked; when the phrase is
        // missing, the plain text comes back with no span. For example, a match at index 10 with
        // length 14 gives a span over indices 10 up to 24.
        val start = text.indexOf(token)
        return if (start < 0) {
            text
        } else {
            val end = start + token.length
            SpannableString(text).apply {
                val click = PrivacyPolicySpan(this@PrivacyPopupLayout)
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the linked
                // range.
                setSpan(click, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // The sum includes margins, so the cancel button's 20dp bottom margin reserves space at
        // the end; resolveSize then caps or replaces the sum according to the parent's height
        // mode.
        val height = children.sumOf {
            ViewUtils.measuredHeightWithMargins(it)
        }
        setMeasuredDimension(widthMeasureSpec, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var usedHeight = 0
        children.forEach {
            val lp = it.layoutParams as? MarginLayoutParams
            // Each child starts at the previous child's bottom plus its own top margin, so bottom
            // margins never add space between children; the title lands at its 28dp top margin.
            val top = usedHeight + (lp?.topMargin ?: 0)
            ViewUtils.layoutAt(it, y = top)
            usedHeight = it.bottom
        }
    }

    fun setConfirmCallback(callback: () -> Unit) {
        confirmCallback = callback
    }

    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    companion object {
        const val INITIAL_OFFSET = 0
    }

}
