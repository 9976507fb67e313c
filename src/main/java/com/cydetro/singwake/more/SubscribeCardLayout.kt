/*
 * A card that shows an icon, a title, an arrow and a small button, and logs a tracking event when
 * the card itself is tapped. Kotlin runs the four property initializers before the init block, in
 * the order they are declared. So every child is built, with its margins and drawables, before the
 * card sets its own layout params and background. onMeasure sets the card's height from the icon
 * alone. onLayout then places each child relative to the icon, the card's bottom edge or the
 * arrow.
 */
package com.cydetro.singwake.more

import analytics.EventTracker
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cydetro.singwake.R
import app.ui.DimensionHelper
import app.ui.DrawableHelper
import app.ui.ViewClickBinder
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils
import app.ui.dp
import app.ui.dpF

class SubscribeCardLayout(context: Context) : ViewGroup(context) {

    val iconView: AppCompatImageView = ViewFactory.imageView(this) {
        ViewStyler.margins(this, start = 34.dp)
        setImageResource(R.drawable.ic_crown_icon)
    }
    val titleView: AppCompatTextView = ViewFactory.textView(this) {
        ViewStyler.margins(this, start = 16.dp)
        setText(R.string.supper_wake_and_sing)
        ViewStyler.textStyle(this, 16f, R.color.bg, 700)
    }

    val arrowView: AppCompatImageView = ViewFactory.imageView(this) {
        ViewStyler.setMargins(this, 0, 0.dp, 16.dp, 10.dp)
        setImageResource(R.drawable.ic_guideview_arrow)
    }

    val subscribeButton: AppCompatTextView = ViewFactory.textView(this, 70.dp, 20.dp) {
        ViewStyler.margins(this, end = 32.dp)
        setText(R.string.continue_label)
        ViewStyler.textStyle(this, 10f, R.color.bg, 400)
        DrawableHelper.setRoundedBackground(this, 10.dpF, ViewUtils.getColor(this, 2131099735))
        gravity = Gravity.CENTER
    }
    init {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ViewStyler.setMargins(this, 0, 64.dp, 0, 24.dp)
        // Children are not clipped to the card's bounds, so any part drawn outside the rounded
        // gradient stays visible.
        clipChildren = false
        DrawableHelper.gradientBackground(this, 12.dpF,
            intArrayOf(ViewUtils.getColor(this, R.color.color_main),
                ViewUtils.getColor(this, R.color.color_secondary))
        )
        // A tap anywhere on the card only records the "More" event with no extra data; nothing
        // else happens here.
        ViewClickBinder.onClick(this) {
            EventTracker.trackEvent(context, "More", null)
        }
    }

    /**
     * Order matters: the title reads the icon's bottom, and the button reads arrowView.bottom,
     * which is only valid after the arrow has been laid out just above.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        ViewUtils.layoutChild((iconView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0, (iconView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0, Gravity.START, iconView)
        // The title's top is the icon's bottom minus the title's measured height, so their bottoms
        // line up. For example, an icon ending at 80 px and a 22 px title put the title's top at
        // 58.
        ViewUtils.layoutChild((titleView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0, ViewUtils.bottomOf(iconView) - ViewUtils.measuredHeightOf(titleView), Gravity.START, titleView)
        // The arrow sits against the bottom: its top is the card height (b - t) minus the arrow's
        // height with margins, e.g. 120 - 40 = 80.
        ViewUtils.layoutChild((arrowView.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0, b - t - ViewUtils.heightWithMargins(arrowView), Gravity.END, arrowView)
        DimensionHelper.placeChild(subscribeButton, arrowView.bottom, subscribeButton, (subscribeButton.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0, Gravity.END)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // Only the icon's height with margins decides the requested height, which resolveSize then
        // fits to the parent's spec; the other children do not add to it.
        setMeasuredDimension(widthMeasureSpec, resolveSize(ViewUtils.heightWithMargins(iconView), heightMeasureSpec))
    }
}
