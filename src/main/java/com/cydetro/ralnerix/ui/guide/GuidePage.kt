/*
 * Shows one guide page: a full-size FullScreenVideoView behind two centred white text lines
 * anchored at the bottom. Callers fill it through setUri, setLabel, setTitle and setTitleSize.
 * Video completion goes to VideoCompletionListener, which gets both the page and the video; errors
 * go to VideoErrorListener. Layout works bottom-up: titleView sits on the bottom edge and
 * labelView is stacked directly above it.
 */
package com.cydetro.ralnerix.ui.guide

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import guidekit.VideoCompletionListener
import guidekit.VideoErrorListener
import app.ui.applySystemBarInsets
import app.ui.dp
import app.ui.layoutAt as layout
import app.ui.layoutAt as layoutWithGravity
import app.ui.measuredHeightWithMargins
import app.ui.setMarginsDefaulted as setStyle
import app.ui.setFontWeight as setTypefaceWeight
import app.ui.textView

class GuidePage(context: Context) : ViewGroup(context) {
    private val videoView = FullScreenVideoView(context).apply {
        setLayoutParams(MarginLayoutParams(-1, -1))
        setOnCompletionListener(VideoCompletionListener(this@GuidePage, this))
        setOnErrorListener(VideoErrorListener())
        // Inside apply, addView resolves to the page, since VideoView has no addView of its own.
        addView(this)
    }
    /**
     * labelView takes TitleStyle (32sp, all caps, 16dp below it), and titleView takes ContentStyle
     * (20sp, at most 120dp high, 80dp bottom margin).
     */
    private val labelView = textView(-1, -2, block = TitleStyle)
    private val titleView = textView(-1, -2, block = ContentStyle)
    var index = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { child -> measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        videoView.layout(0, 0)
        layoutWithGravity(0, b - t - titleView.measuredHeightWithMargins, Gravity.CENTER_HORIZONTAL, titleView)
        // labelView's position is computed from titleView.top, so titleView must be laid out
        // first.
        layoutWithGravity(0, titleView.top - labelView.measuredHeightWithMargins, Gravity.CENTER_HORIZONTAL, labelView)
    }

    fun setUri(uri: Uri) {
        videoView.setVideoURI(uri)
    }

    fun setLabel(label: String) {
        labelView.text = label
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * Turns on uniform auto-sizing from 16sp up to textSize in 2sp steps. For textSize 28 the
     * candidates are 16, 18, …, 28, and the text shrinks only when it does not fit. textSize must
     * be above 16, because the platform rejects a maximum that is not above the minimum.
     */
    fun setTitleSize(textSize: Int) {
        with(titleView) {
            isAllCaps = true
            setTextSize(textSize.toFloat())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 16, textSize, 2, TypedValue.COMPLEX_UNIT_SP)
            } else {
                setAutoSizeTextTypeUniformWithConfiguration(16, textSize, 2, TypedValue.COMPLEX_UNIT_SP)
            }
        }
    }

    object TitleStyle : (TextView) -> Unit {
        override fun invoke(view: TextView) {
            view.setStyle(bottomMargin = 16.dp)
            view.setPadding(18.dp, 0, 18.dp, 0)
            view.setTextColor(Color.WHITE)
            view.setTypefaceWeight(600)
            view.isAllCaps = true
            view.gravity = Gravity.CENTER
            view.textSize = 32f
        }
    }

    object ContentStyle : (TextView) -> Unit {
        override fun invoke(view: TextView) {
            view.setStyle(bottomMargin = 80.dp)
            view.setPadding(10.dp, 0, 10.dp, 0)
            view.setTextColor(Color.WHITE)
            view.setTypefaceWeight(600)
            view.gravity = Gravity.CENTER
            view.textSize = 20f
            // Caps the height at 120dp, which bounds how far long text can push labelView upward.
            view.maxHeight = 120.dp
            view.applySystemBarInsets(bottom = true)
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
