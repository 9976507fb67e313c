/*
 * A rating dialog that starts on a star-picking page and, once the rating bar reports a value,
 * switches to a thanks page whose texts and button action depend on that value. All child views
 * are built as properties. The rating callback stores the value in rating, stops and hides the
 * pulsing hint button, and restyles the views both pages share. onMeasure and onLayout then read
 * rating to choose which views to size and how to stack them. showOnce guards the display with an
 * MMKV boolean keyed by the caller's entry string.
 */
package com.cydetro.ralnerix.ui.dialog

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import app.ui.base.BaseDialog
import com.tencent.mmkv.MMKV
import app.ui.base.showBackgroundDialog as showSheet
import app.dialog.RatingBar as MyRatingBar
import app.ui.DimenConverter
import app.ui.setHorizontalGradientBackground as applyGradient
import app.ui.setStrokedBackground as applyOutline
import app.ui.applyStroke
import app.ui.clickBinder
import app.ui.resolveColor as colorOf
import app.ui.createFrame
import app.ui.createImage
import app.ui.createText
import app.ui.horizontalMargins
import app.ui.layoutAt
import app.ui.measuredHeightWithMargins
import app.ui.layoutAt as placeAt
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.getStringRes as stringOf

class RateLayout(context: Context) : BaseDialog(context) {

    /**
     * Zero means no star has been picked yet. This value selects the branch in onMeasure and
     * onLayout, indexes both arrays below, and picks email or store in the rate button.
     */
    private var rating = 0
    /**
     * Set while submitButton is being built. It is cancelled on the first rating and on detach,
     * and restarted on attach only while rating is still 0.
     */
    private var pulseAnimator: ObjectAnimator? = null

    /**
     * Indexed directly by rating, so six entries cover 0 to 5, with index 0 being the empty star.
     * With numStars set to 5, a value of 5 picks ic_select_star_5.
     */
    private val starDrawables = arrayOf(
        R.drawable.ic_empty_star,
        R.drawable.ic_select_star_1,
        R.drawable.ic_select_star_2,
        R.drawable.ic_select_star_3,
        R.drawable.ic_select_star_4,
        R.drawable.ic_select_star_5
    )
    /**
     * Indexed by rating like starDrawables. Indices 0 and 1 share the not_happy label, so a 1-star
     * rating reads the same as no rating.
     */
    private val starLabelIds = arrayOf(
        R.string.not_happy,
        R.string.not_happy,
        R.string.ok,
        R.string.happy,
        R.string.very_happy,
        R.string.love_it
    )

    /**
     * A 97dp full-width header, laid out only while rating is 0. The 59dp thanksPage takes its
     * place after a rating.
     */
    private val ratingPage = createFrame(
        ViewGroup.LayoutParams.MATCH_PARENT, DimenConverter.dp(97), true, BackgroundResourceSetter
    )
    private val thanksPage = createFrame(
        ViewGroup.LayoutParams.MATCH_PARENT, DimenConverter.dp(59), true, SecondaryBackgroundSetter
    )

    private val thanksIcon = createImage(block = ImageViewStyler)
    private val titleView = createText(styleDef = HeaderStyler)
    /**
     * The initial centred invitation text. The rating callback later rewrites its text, margins,
     * gravity and colour for the thanks page.
     */
    private val subtitleView = createText(
        styleDef = {
            setMargins(DimenConverter.dp(26), DimenConverter.dp(16), DimenConverter.dp(26))
            text = context.getString(R.string.appname_is_helped_out_by_you, stringOf(R.string.appname))
            setTextColor(Color.WHITE)
            textSize = 16f
            gravity = Gravity.CENTER
            setLineSpacing(DimenConverter.dpF(4), 1f)
        }
    )
    private val ratingBar = MyRatingBar(context)

    init {
        // Gives the bar margin-capable params before its margins are set and later read through
        // marginTop in onLayout.
        ratingBar.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        ratingBar.setMargins(top = DimenConverter.dp(16), bottom = DimenConverter.dp(26))
        ratingBar.numStars = 5
        addView(ratingBar)
        // Switches from the rating page to the thanks page for the chosen star count
        ratingBar.setOnRatingChange { value: Int ->
            pulseAnimator?.cancel()
            // The pulse is cancelled first, so hiding the button leaves no animation running on an
            // invisible view.
            submitButton.visibility = View.GONE
            // Stored before it is used as an index. The visibility changes below request a new
            // layout, which then takes the rating != 0 branches of onMeasure and onLayout.
            rating = value
            ratingPage.visibility = View.GONE
            thanksPage.visibility = View.VISIBLE
            thanksIcon.setImageResource(starDrawables[rating])
            // These margins are the offsets onLayout's thanks branch reads. For example,
            // titleView's 90dp top places it at y = 90dp from the top, below the 59dp thanks
            // header.
            thanksIcon.setMargins(top = DimenConverter.dp(10), right = DimenConverter.dp(12))
            titleView.setMargins(left = DimenConverter.dp(26), top = DimenConverter.dp(90))
            subtitleView.setMargins(DimenConverter.dp(26), DimenConverter.dp(10), DimenConverter.dp(26))
            subtitleView.text = this.context.getString(R.string.thanks_for_rating, stringOf(R.string.appname))
            subtitleView.gravity = Gravity.START
            subtitleView.setTextColor(colorOf(R.color.alert_message))
            ratingBar.setMargins(top = DimenConverter.dp(10))
            thanksTitle.setText(starLabelIds[rating])
            // Example: a rating of 3 shows happy_with_appname with rate_it, and a rating of 4
            // shows rate_us_on_store with rate_now. The same threshold decides what rateButton
            // opens.
            if (rating <= 3) {
                thanksMessage.text = this.context.getString(R.string.happy_with_appname, stringOf(R.string.appname))
                rateButton.setText(R.string.rate_it)
            } else {
                thanksMessage.text = this.context.getString(R.string.rate_us_on_store)
                rateButton.setText(R.string.rate_now)
            }
        }
    }

    /**
     * A 34dp ringed circle drawn with an 18dp corner radius and a 1.5dp stroke. onLayout pins it
     * to the rating bar's top and right end as a pulsing hint.
     */
    private val submitButton = createFrame(
        DimenConverter.dp(34),
        DimenConverter.dp(34),
        true
    ) {
        applyStroke(
            DimenConverter.dpF(18), DimenConverter.dp(1.5),
            color = colorOf(R.color.color_nav_icon)
        )
        // Repeats without end from construction; the rating callback or detaching cancels it.
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f),
            PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f)
        ).apply {
            // Each 1000 ms cycle scales the button up to 1.5x while fading it to 0.3 alpha. It
            // then restarts from full size, since the repeat mode is left at its default.
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    private val thanksTitle = createText(styleDef = TitleStyler)
    /**
     * Starts with the same text the rating callback sets for ratings of 3 or less, so only higher
     * ratings change it.
     */
    private val thanksMessage = createText(
        styleDef = {
            setMargins(DimenConverter.dp(26), DimenConverter.dp(4), DimenConverter.dp(26))
            setTextColor(colorOf(R.color.alert_message))
            textSize = 16f
            text = context.getString(R.string.happy_with_appname, stringOf(R.string.appname))
            setLineSpacing(DimenConverter.dpF(4), 1f)
        }
    )
    /**
     * The left button of the bottom row. Its width is forced to half the spare width in onMeasure,
     * not to the MATCH_PARENT given here.
     */
    private val laterButton = createText(
        ViewGroup.LayoutParams.MATCH_PARENT,
        DimenConverter.dp(44),
        styleDef = {
            setMargins(DimenConverter.dp(26), DimenConverter.dp(16), DimenConverter.dp(16), DimenConverter.dp(26))
            val btnColor = colorOf(R.color.color_vip_title_bg1)
            setTextColor(btnColor)
            textSize = 18f
            setText(R.string.later)
            gravity = Gravity.CENTER
            setFontWeight(600)
            isAllCaps = true
            applyOutline(DimenConverter.dpF(20), null, DimenConverter.dp(1.5), btnColor)
            clickBinder(this) {
                // Hands closing over to BaseDialog's notifyDismissed; nothing is recorded about
                // the rating.
                notifyDismissed()
            }
        }
    )
    private val rateButton = createText(
        ViewGroup.LayoutParams.MATCH_PARENT,
        DimenConverter.dp(44),
        styleDef = {
            setMargins(right = DimenConverter.dp(26))
            setTextColor(Color.WHITE)
            textSize = 18f
            setText(R.string.rate_it)
            gravity = Gravity.CENTER
            setFontWeight(600)
            isAllCaps = true
            setFontWeight(600)
            val colors = context.resources.getIntArray(R.array.btn_gradient_ex)
            applyGradient(DimenConverter.dpF(20), colors)
            clickBinder(this) {
                // Low ratings open an email draft whose subject names the app. runCatching
                // swallows the failure when no app can handle SENDTO, so the tap then does
                // nothing.
                if (rating <= 3) {
                    val uri = "mailto:feedback@studio.example".toUri()
                    val intent = Intent(Intent.ACTION_SENDTO, uri)
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for ${context.getString(R.string.appname)}")
                    runCatching { context.startActivity(intent) }
                } else {
                    // High ratings try the store app's market URI first. Only if that start throws
                    // does it fall back to the web listing for the same package, and a failure
                    // there is swallowed too.
                    val packageName = context.packageName
                    runCatching {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                "market://details?id=$packageName".toUri()
                            )
                        )
                    }.onFailure {
                        runCatching {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    "https://play.google.com/store/apps/details?id=$packageName".toUri()
                                )
                            )
                        }
                    }
                }
            }
        }
    )

    /**
     * Declared after every property, so it runs last in construction and paints a rounded 20dp
     * card behind all the children.
     */
    init {
        background = GradientDrawable().apply {
            setColor(colorOf(R.color.color_bg))
            cornerRadius = DimenConverter.dpF(20)
        }
    }

    /**
     * The left and top arguments are ignored; each child is placed relative to this view. Views
     * that do not belong to the current page are simply not positioned.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (rating == 0) {
            // The rating page stacks top-down: header frame, title, subtitle, then bar. Each view
            // starts at the previous view's bottom plus its own top margin.
            ratingPage.layoutAt(0, 0)
            ratingPage.bottom.let {
                titleView.placeAt(0, it + titleView.marginTop, Gravity.CENTER_HORIZONTAL)
            }
            titleView.bottom.let {
                subtitleView.placeAt(0, it + subtitleView.marginTop, Gravity.CENTER_HORIZONTAL)
            }
            subtitleView.bottom.let {
                ratingBar.placeAt(0, it + ratingBar.marginTop, Gravity.CENTER_HORIZONTAL)
            }
            // Its x is ratingBar.right minus the button's width and its y is the bar's top, so the
            // hint overlays the bar's last star area.
            submitButton.placeAt(
                ratingBar.right - submitButton.measuredWidth, ratingBar.top, Gravity.START
            )
        } else {
            // On the thanks page the title is placed from y = 0 by its own 90dp margin, so the
            // 59dp frame and the icon sit behind it without pushing anything down.
            thanksPage.layoutAt(0, 0)
            thanksIcon.let {
                it.placeAt(it.marginRight, it.marginTop, Gravity.END)
            }
            titleView.let {
                it.placeAt(it.marginLeft, it.marginTop, Gravity.START)
            }
            subtitleView.let {
                it.placeAt(it.marginLeft, titleView.bottom + it.marginTop, Gravity.START)
            }
            ratingBar.let {
                it.placeAt(0, subtitleView.bottom + it.marginTop, Gravity.CENTER_HORIZONTAL)
            }
            thanksTitle.let {
                it.placeAt(it.marginLeft, ratingBar.bottom + it.marginTop, Gravity.START)
            }
            thanksMessage.let {
                it.placeAt(it.marginLeft, thanksTitle.bottom + it.marginTop, Gravity.START)
            }
            laterButton.let {
                it.placeAt(it.marginLeft, thanksMessage.bottom + it.marginTop, Gravity.START)
            }
            rateButton.let {
                // Shares laterButton's top, putting both buttons on one row; x comes from its
                // right margin with END gravity.
                it.placeAt(it.marginRight, laterButton.top, Gravity.END)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // These views are measured without their margins. Only the two wrapping texts and the
        // buttons need margin-aware or fixed widths.
        children.filter { it != subtitleView && it != thanksMessage && it != rateButton && it != laterButton }.forEach {
            measureChild(it, widthMeasureSpec, heightMeasureSpec)
        }
        // Measuring with margins shrinks the available width by the 26dp side margins, so long
        // texts wrap inside them.
        measureChildWithMargins(subtitleView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(thanksMessage, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // The two buttons share the width left after their horizontal margins
        val btnsMargin = laterButton.horizontalMargins + rateButton.horizontalMargins
        // Example: with 1000px of width and 200px of combined margins, each button is measured at
        // exactly 400px.
        val btnSpace = (MeasureSpec.getSize(widthMeasureSpec) - btnsMargin) / 2
        val btnMeasureSpec = MeasureSpec.makeMeasureSpec(btnSpace, MeasureSpec.EXACTLY)
        measureChild(laterButton, btnMeasureSpec, heightMeasureSpec)
        measureChild(rateButton, btnMeasureSpec, heightMeasureSpec)

        // Only views in the vertical chain count. submitButton overlays the bar, rateButton shares
        // laterButton's row, and on the thanks page the title's 90dp margin already spans the
        // header frame.
        val totalHeight = if (rating == 0) {
            ratingPage.measuredHeightWithMargins +
                    titleView.measuredHeightWithMargins +
                    subtitleView.measuredHeightWithMargins +
                    ratingBar.measuredHeightWithMargins
        } else {
            titleView.measuredHeightWithMargins +
                    subtitleView.measuredHeightWithMargins +
                    ratingBar.measuredHeightWithMargins +
                    thanksTitle.measuredHeightWithMargins +
                    thanksMessage.measuredHeightWithMargins +
                    laterButton.measuredHeightWithMargins
        }
        setMeasuredDimension(widthMeasureSpec, resolveSize(totalHeight, heightMeasureSpec))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the pulse after a detach cancelled it, but only while no rating has been given.
        // A null animator fails the check.
        if (rating == 0 && pulseAnimator?.isStarted == false) {
            pulseAnimator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        pulseAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * Shows the dialog at most once per entry key. A key that was never written decodes as
         * false, so the first call goes through.
         */
        fun showOnce(context: Context, entry: String) {
            if (MMKV.defaultMMKV().decodeBool(entry)) {
                return
            }
            // The flag is written only after the layout is created, so a failed build leaves entry
            // unset and a later call can try again.
            val layout = RateLayout(context)
            MMKV.defaultMMKV().putBoolean(entry, true)
            showSheet(layout, false, android.R.color.transparent)
        }
    }
}
