/*
 * Stacks a spinner above a centered message inside 16dp padding with 32dp side margins. onMeasure
 * sums the two children's heights plus vertical padding. onLayout then puts the spinner at the top
 * padding and the message just below it. setMessage changes the text and, on its first call, gives
 * the layout a rounded background.
 */
package com.cydetro.ralnerix.ui

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import app.ui.resolveColor as colorRes
import app.ui.dp
import app.ui.dpFloat
import app.ui.marginHeight
import app.ui.layoutAt as placeChild
import app.ui.progressBar
import app.ui.setRoundBackground as roundedBackground
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView

class LoadingLayout(context: Context) : ViewGroup(context) {
    private val progressBar: ProgressBar = progressBar(32.dp, 32.dp, ProgressStyler)
    private val messageView: AppCompatTextView = textView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, style = MessageStyler)

    init {
        val padding = 16.dp
        setPadding(padding, padding, padding, padding)
        setMargins(
            32.dp,
            0,
            32.dp,
            0
        )
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        // x is 0 and horizontal centering comes from the gravity; y starts at the top padding.
        placeChild(0, paddingTop, Gravity.CENTER_HORIZONTAL, progressBar)
        // This reads progressBar.bottom, so the spinner must be placed first or the message would
        // use a stale position.
        placeChild(0, progressBar.bottom + messageView.marginTop, Gravity.CENTER_HORIZONTAL, messageView)
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // With 16dp padding top and bottom, an h of 60dp yields 92dp, which resolveSize then fits
        // to the height spec: exact specs win and at-most specs cap it.
        val h = progressBar.marginHeight() + messageView.marginHeight()
        val resultHeight = paddingTop + h + paddingBottom
        setMeasuredDimension(widthMeasureSpec, resolveSize(resultHeight, heightMeasureSpec))
    }

    private object MessageStyler : (TextView) -> Unit {
        override fun invoke(messageView: TextView) {
            // The 8dp top margin is the gap onLayout leaves between spinner and message.
            messageView.setMargins(0, 8.dp, 0, 0)
            messageView.setTextSize(14f)
            messageView.setTextColor(messageView.colorRes(R.color.activity_main_primary_text_color))
            messageView.gravity = Gravity.CENTER
        }

    }
    private object ProgressStyler : (ProgressBar) -> Unit {
        override fun invoke(p1: ProgressBar) {
            p1.indeterminateTintList = ColorStateList.valueOf(p1.colorRes(R.color.loading_bar_indeterminate_tint))
        }
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    fun setMessage(@StringRes res:Int) = setMessage(context.getString(res))

    fun setMessage(message: String) {
        messageView.text = message
        // The null check means the rounded background is built only once, and later calls just
        // update the text.
        if(background == null) {
            val radius = 6.dpFloat
            val strokeWidth = 6
            val color = colorRes(R.color.loading_background)
            roundedBackground(
                radius, color
            )
        }
    }
}
