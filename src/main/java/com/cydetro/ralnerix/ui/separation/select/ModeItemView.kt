/*
 * Shows one separation mode as a selectable card, with a title, a subtitle, a left highlight strip
 * and an end icon. Several cards can share one MutableLiveData<Int>. setLiveData must be called
 * for a card to react to that shared value: the card counts as selected when the value equals its
 * selectedValue. The selected state shows the strip and, through the view's selected state,
 * recolours the title. A click on a card whose modeState needs premium, when the user lacks it,
 * only records a tracking event. The custom onMeasure and onLayout place the four children by
 * hand, with no layout container.
 */
package com.cydetro.ralnerix.ui.separation.select

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.cydetro.ralnerix.R
import com.cydetro.common.LifecycleViewGroup
import model.SeparationMode
import premium.PremiumManager
import tracking.EventTracker
import app.ui.DimenConverter
import app.ui.DrawableHelper
import app.ui.ViewClickBinder
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils

class ModeItemView(context: Context) : LifecycleViewGroup(context, null, 2, null) {

    /**
     * Corner radii come in top-left, top-right, bottom-right, bottom-left pairs, so only the left
     * corners are rounded to match the card's own 16dp corners. The strip starts GONE, so a card
     * shows no highlight until setSelected(true).
     */
    object GradientBackgroundInitializer : Function1<View, Unit> {
        override fun invoke(v: View) {
            v.background = GradientDrawable().apply {
                val r = DimenConverter.dpFloat(16)
                cornerRadii = floatArrayOf(r, r, 0f, 0f, 0f, 0f, r, r)
                colors = intArrayOf(
                    ViewUtils.color(v, R.color.accent_a16),
                    ViewUtils.color(v, R.color.accent_a24)
                )
                orientation = GradientDrawable.Orientation.BOTTOM_TOP
            }
            v.visibility = View.GONE
        }
    }

    object TitleTextStyle : Function1<TextView, Unit> {
        override fun invoke(tv: TextView) {
            // The last argument is the mask of arguments left at their defaults.
            ViewStyler.setMargins(tv, DimenConverter.dpOf(16), DimenConverter.dp(18), DimenConverter.dpOf(16), 0, 8)
            // The first matching state wins, so the empty catch-all set must come after
            // state_selected. Selection set on the card reaches this child because ViewGroup
            // passes setSelected down to its children.
            tv.setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                    intArrayOf(
                        ViewUtils.color(tv, R.color.colorBrand1),
                        ViewUtils.color(tv, R.color.neutral_n9)
                    )
                )
            )
            tv.setTextSize(16f)
            ViewStyler.setFontWeight(tv, 600)
        }
    }

    object SubtitleTextStyle : Function1<TextView, Unit> {
        override fun invoke(tv: TextView) {
            ViewStyler.setMargins(tv, DimenConverter.dp(16), DimenConverter.dp(6), 0, DimenConverter.dp(18), 4)
            tv.setTextColor(ViewUtils.color(tv, R.color.neutral_n5))
            tv.setTextSize(12f)
            ViewStyler.setFontWeight(tv, 400)
        }
    }

    object ImageIconInitializer : Function1<ImageView, Unit> {
        override fun invoke(imageView: ImageView) {
            ViewStyler.setMargins(
                imageView, 0, 0,
                DimenConverter.dp(27),
                0, 11
            )
            imageView.setImageResource(R.mipmap.ic_splitter_mode_selected)
        }
    }

    /**
     * This 22dp width is the same width that onMeasure reserves for the strip while it is visible.
     */
    private val highlightView = ViewFactory.view(
        this,
        DimenConverter.dp(22),
        -1,
        true,
        GradientBackgroundInitializer
    )
    private val titleView = ViewFactory.textView(
        this,
        0,
        0,
        TitleTextStyle,
        7
    )
    private val subtitleView = ViewFactory.textView(
        this,
        0,
        0,
        SubtitleTextStyle,
        7
    )
    private val iconView = ViewFactory.imageView(
        this,
        0,
        0,
        ImageIconInitializer,
        7
    )

    private var liveData: MutableLiveData<Int>? = null
    /**
     * This is the shared value this card stands for. If it is null, a non-null shared value never
     * matches it, and the card stays unselected.
     */
    var selectedValue: Int? = null

    /**
     * The card itself is the lifecycle owner, so the observer is removed when its lifecycle ends.
     * Each call adds another observer, so call this only once per card.
     */
    fun setLiveData(data: MutableLiveData<Int>) {
        this.liveData = data
        data.observe(this) { t ->
            setSelected(t == selectedValue)
        }
    }

    var modeState: SeparationMode? = null

    /**
     * The background is built from two 16dp rounded shapes, neutral_n14 and white, each wrapped in
     * a ripple, and both are handed to DrawableHelper.selector.
     */
    init {
        background = GradientDrawable().apply {
            setColor(ViewUtils.color(this@ModeItemView, R.color.neutral_n14))
            cornerRadius = DimenConverter.dpFloat(16)
        }.let { normal ->
            DrawableHelper.ripple(normal, context, DimenConverter.dpFloat(16))
        }.let { ripple ->
            val selected = GradientDrawable().apply {
                setColor(android.graphics.Color.WHITE)
                cornerRadius = DimenConverter.dpFloat(16)
            }
            DrawableHelper.selector(this, ripple, DrawableHelper.ripple(selected, context, DimenConverter.dpFloat(16)))
        }
        // For an unlocked mode, or a premium user, the card passes its own selectedValue to the
        // shared data's j. With no live data set, nothing happens.
        ViewClickBinder.setOnClick(this, fun(_: View) {
            // A locked mode is not selected for users without premium access.
            if (modeState?.requiresPremium == true && !PremiumManager.isPremium()) {
                EventTracker.track(this, "Separation")
                return
            }
            liveData?.j(selectedValue)
        })
    }

    override fun onReady() {
        PremiumManager.premiumState.observe(this) { value ->
            if (value) {
                // The icon is shown only for a premium-only mode while isPremium() reports false.
                // Emissions of false leave the current visibility unchanged.
                iconView.visibility = if (modeState?.requiresPremium == true && !PremiumManager.isPremium()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // The strip's visibility changes here, so onMeasure's 22dp reservation follows the
        // selection on the next measure pass.
        highlightView.visibility = if (selected) VISIBLE else GONE
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val itemTop = 0
        val itemLeft = 0
        ViewUtils.layoutAt(highlightView, itemLeft, itemTop)
        var l2: Int
        var t2: Int
        with(titleView) {
            // The title starts just right of the strip, plus its own left margin: with a 22dp
            // strip and a 16dp margin, that is 38dp from the left.
            l2 = ViewUtils.widthOf(highlightView) + ((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
            t2 = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        }
        ViewUtils.layoutAligned(l2, t2, Gravity.START, titleView)
        with(subtitleView) {
            val titleWidth =
                ViewUtils.widthOf(highlightView)
            l2 =
                titleWidth + ((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
            // The subtitle sits under the title's laid-out bottom, so the title must be laid out
            // first.
            t2 =
                titleView.bottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        }
        ViewUtils.layoutAligned(l2, t2, Gravity.START, subtitleView)
        with(iconView) {
            l2 = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            // The icon is centred vertically. For a card 80px tall and an icon 24px tall, the top
            // is (80 - 24) / 2 = 28.
            t2 = (b - t - ViewUtils.heightOf(this)) / 2
        }
        ViewUtils.layoutAligned(l2, t2, Gravity.END, iconView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The icon is measured first so its width can be taken from the title's available width.
        // For example, a 24px icon plus a visible 22dp strip are both reserved before the title is
        // measured.
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec)
        var spaceUsed =
            ViewUtils.widthOf(iconView)
        if (highlightView.visibility == VISIBLE) {
            spaceUsed += DimenConverter.dpOf(22)
        }
        measureChildWithMargins(
            titleView,
            widthMeasureSpec,
            spaceUsed,
            heightMeasureSpec,
            0
        )
        measureChild(subtitleView, widthMeasureSpec, heightMeasureSpec)
        // The card's height is the sum of the two text heights. The strip is then measured at
        // exactly that height, so it spans the whole card.
        val h = (ViewUtils.heightOf(titleView)
                + ViewUtils.heightOf(subtitleView))
        measureChild(
            highlightView, widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
        )
        setMeasuredDimension(
            widthMeasureSpec, View.resolveSize(h, heightMeasureSpec)
        )
    }
    companion object {
        const val DEFAULT_INDEX = 0
    }
}
