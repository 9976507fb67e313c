/*
 * Builds a full-screen subscription paywall: an auto-scrolling banner pager fills the background,
 * and a close button, restore link, page indicator, two selectable plan rows, a gradient confirm
 * button, a rule line and two policy links are laid over it. Kotlin runs property initializers and
 * the init block in declaration order, so the pager exists before the indicator binds to it.
 * onLayout stacks the lower controls upward from the confirm button's measured position. Tapping a
 * plan row routes through selectPlan, which swaps the selected state of both rows and copies the
 * matching SKU into currentSku.
 */
package com.cydetro.ralnerix.ui.subscription

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import androidx.viewpager2.widget.ViewPager2
import banner.AutoScrollCallback
import banner.BannerAdapter
import billing.ProductSku
import button.ButtonFactory
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.guide.GuideLayout
import com.cydetro.ralnerix.ui.home.ViewPagerIndicator
import common.TaskRunnable
import gradient.GradientColorDrawable
import pagerindicator.IndicatorPageCallback
import app.ui.DimenConverter
import app.ui.DrawableHelper
import app.ui.ViewClickBinder
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils

class VipLayoutA(context: Context) : AbsVipLayout(context) {

    private val autoScrollTask = TaskRunnable(this, 9)
    private val pagerAdapter = BannerAdapter()

    /**
     * Fills the layout at full size and sits behind the other views. The auto-scroll callback gets
     * the same task and 3000 ms delay that onWindowVisibilityChanged posts; turning off overscroll
     * on the first child removes the edge glow of ViewPager2's inner RecyclerView.
     */
    private val pager: ViewPager2 = ViewFactory.viewPager2(this, -1, -1) {
        adapter = pagerAdapter
        getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER
        registerOnPageChangeCallback(AutoScrollCallback(this, autoScrollTask, 3000L))
    }

    /**
     * The 24dp padding enlarges the touch area, and the -12dp top margin pulls the icon back up by
     * half that padding. The top inset is applied so the button clears the status bar.
     */
    override val btnClose: AppCompatImageView = ViewFactory.imageView(this) {
        ViewStyler.margins(this, top = DimenConverter.dp(-12))
        val padding = DimenConverter.dp(24)
        setPadding(padding, padding, padding, padding)
        setImageResource(R.drawable.ic_vip_close)
        DrawableHelper.applyIconBackground(this)
        ViewUtils.applyWindowInsets(this, top = true)
    }

    /**
     * Only the right margin is used when placing this view; onLayout computes its y from the close
     * button's centre.
     */
    override val tvRestore: AppCompatTextView = ViewFactory.textView(this) {
        ViewStyler.margins(this, top = DimenConverter.dp(40), right = DimenConverter.dp(16))
        val padding = DimenConverter.dp(8)
        setPadding(padding, padding, padding, padding)
        setText(R.string.subscription_purchase_restore)
        textSize = 13f
        setTextColor(Color.parseColor("#E0E1DE"))
        DrawableHelper.applyTextBackground(this)
    }

    private val sideMargin = DimenConverter.dp(42)

    /**
     * The indicator binds to the already created pager and registers its own page callback, so it
     * tracks swipes and auto-scroll alike.
     */
    private val indicator = ViewPagerIndicator(context).also { newIndicator ->
        newIndicator.layoutParams = ViewGroup.MarginLayoutParams(-2, -2)
        ViewStyler.margins(newIndicator, bottom = DimenConverter.dp(36))
        newIndicator.viewPager = pager
        pager.registerOnPageChangeCallback(IndicatorPageCallback(newIndicator))
        addView(newIndicator)
    }

    /**
     * Starts selected, matching the default plan. The price line is built with a null product, so
     * it reads with "--" placeholders until real product data arrives.
     */
    private val planFirst: AppCompatTextView = ViewFactory.textView(this, -1, DimenConverter.dp(48)) {
        ViewStyler.margins(this, left = sideMargin, right = sideMargin, bottom = DimenConverter.dp(12))

        val text = ViewUtils.getString(this@VipLayoutA, R.string.subscription_purchase_money_year)
        this.text = SpannableStringBuilder(text)
            .append("\n")
            .append(buildPriceLabel(product = null))
        setPadding(DimenConverter.dp(18), 0, DimenConverter.dp(28), 0)
        textSize = 13f
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER_VERTICAL
        setPlanSelected(this, true)

        // Background: stroke + ripple
        bindPlanBackground(this@VipLayoutA, this)
        ViewClickBinder.onClick(this) { selectPlan(this@VipLayoutA, true) }
    }

    /**
     * Same structure as the first row but starts unselected. Its larger 40dp bottom margin sets
     * the gap between this row and the confirm button.
     */
    private val planSecond: AppCompatTextView = ViewFactory.textView(this, -1, DimenConverter.dp(48)) {
        ViewStyler.margins(this, left = sideMargin, right = sideMargin, bottom = DimenConverter.dp(40))

        val text = ViewUtils.getString(this@VipLayoutA, R.string.subscription_purchase_money_week)
        this.text = SpannableStringBuilder(text)
                .append("\n")
                .append(buildPriceLabel(product = null))
        setPadding(DimenConverter.dp(18), 0, DimenConverter.dp(28), 0)
        textSize = 13f
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER_VERTICAL
        setPlanSelected(this, false)
        bindPlanBackground(this@VipLayoutA, this)
        ViewClickBinder.onClick(this) { selectPlan(this@VipLayoutA, false) }
    }

    // Confirm button with gradient
    override val btnConfirm: TextView

    init {
        val colors = context.resources.getIntArray(R.array.login_fix_orange)
        // The 26dp corner radius is half of the 52dp height, so both ends of the button are fully
        // rounded.
        btnConfirm = ButtonFactory.button(this, R.string.subscription_purchase_check, height = DimenConverter.dp(52)).apply {
            ViewStyler.margins(this, left = sideMargin, right = sideMargin, bottom = GuideLayout.BOTTOM_MARGIN)
            ViewUtils.applyWindowInsets(this, bottom = true)
            // 橙色渐变背景
            DrawableHelper.setGradientBackground(this, DimenConverter.dpFloat(26), colors, GradientDrawable.Orientation.BL_TR)
        }
    }

    /**
     * Positioned below the confirm button inside its bottom margin, not above it.
     */
    override val tvRule: AppCompatTextView = ViewFactory.textView(this) {
        ViewStyler.margins(this, top = DimenConverter.dp(8))
        setText(R.string.subscription_purchase_rules)
        textSize = 12f
        setTextColor(Color.WHITE)
        includeFontPadding = false
    }

    private val tvPrivacy: AppCompatTextView = ViewFactory.textView(this) {
        ViewStyler.margins(this, left = sideMargin, bottom = DimenConverter.dp(6))
        setText(R.string.subscription_purchase_policy)
        textSize = 11f
        setTextColor(ViewUtils.getColor(this, R.color.subscription_plan_hint))
        // ORing in the flag keeps the paint's existing flags while adding an underline.
        paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
        ViewClickBinder.onClick(this, PolicyClickListener(context))
        ViewUtils.applyWindowInsets(this, bottom = true)
    }

    private val tvTerms: AppCompatTextView = ViewFactory.textView(this) {
        ViewStyler.margins(this, right = sideMargin, bottom = DimenConverter.dp(6))
        setText(R.string.home_privacy)
        textSize = 11f
        setTextColor(ViewUtils.getColor(this, R.color.subscription_plan_hint))
        paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
        ViewClickBinder.onClick(this, PrivacyClickListener(context))
        ViewUtils.applyWindowInsets(this, bottom = true)
    }

    override val animator: Animator = createShakeAnimator()

    override var animatorRepeatCount: Int = 2

    /**
     * Requires the view to be created with an Activity context; any other context makes this cast
     * throw.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as Activity).window.setBackgroundDrawableResource(R.drawable.vip_background14d)
    }

    /**
     * Places children from the bottom up. For example, with h = 2000 and a button taking 200 px
     * including margins, btnY = 1800; the second plan's y is then its button's top minus its own
     * height with margins, and each higher view repeats the step from the view below it.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val h = bottom - top

        // Close button - top left
        ViewUtils.layoutWithGravity(btnClose.marginLeft, btnClose.marginTop, Gravity.START, btnClose)

        // Restore - top right, vertically centered with close
        val restoreY = ViewUtils.centerY(btnClose) - ViewUtils.halfHeight(tvRestore)
        ViewUtils.layoutWithGravity(tvRestore.marginRight, restoreY, Gravity.END, tvRestore)

        // Privacy links at bottom edges
        ViewUtils.layoutWithGravity(tvPrivacy.marginLeft, h - ViewUtils.measuredHeightWithMargins(tvPrivacy), Gravity.START, tvPrivacy)
        ViewUtils.layoutWithGravity(tvTerms.marginRight, h - ViewUtils.measuredHeightWithMargins(tvTerms), Gravity.END, tvTerms)

        // Confirm button
        val btnY = h - ViewUtils.measuredHeightWithMargins(btnConfirm)
        ViewUtils.layoutWithGravity(0, btnY, Gravity.CENTER_HORIZONTAL, btnConfirm)

        // Rule text below button
        ViewUtils.layoutWithGravity(0, btnConfirm.bottom + tvRule.marginTop, Gravity.CENTER_HORIZONTAL, tvRule)

        // Plans above button
        ViewUtils.layoutWithGravity(planSecond.marginLeft, btnConfirm.top - ViewUtils.measuredHeightWithMargins(planSecond), Gravity.CENTER_HORIZONTAL, planSecond)
        // First plan above second plan
        ViewUtils.layoutWithGravity(planFirst.marginLeft, planSecond.top - ViewUtils.measuredHeightWithMargins(planFirst), Gravity.CENTER_HORIZONTAL, planFirst)
        // Indicator above first plan
        ViewUtils.layoutWithGravity(indicator.marginLeft, planFirst.top - ViewUtils.measuredHeightWithMargins(indicator), Gravity.CENTER_HORIZONTAL, indicator)

        // Pager at the top left
        ViewUtils.layoutAt(pager, 0, 0)
    }


    /**
     * Measures every child against the parent's full specs with zero used space, so children may
     * overlap; onLayout resolves their positions.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in children) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    // Start auto-scroll when visible, stop it when gone
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Only VISIBLE and GONE are handled. An INVISIBLE window leaves any posted auto-scroll
        // task in place.
        when (visibility) {
            View.VISIBLE -> postDelayed(autoScrollTask, 3000)
            View.GONE -> removeCallbacks(autoScrollTask)
        }
    }

    /**
     * Wraps two drawables in ripples with the same 6dp radius: a 1dp outline and a gradient fill
     * built from the plan colours in reversed order. Both are passed to the selector helper for
     * the plan view.
     */
    private fun setPlanBackground(plan: TextView) {
        val context = plan.context
        val cornerRadius = DimenConverter.dpFloat(6)

        val strokeDrawable = GradientDrawable().apply {
            setStroke(DimenConverter.dp(1), ViewUtils.getColor(plan, R.color.subscription_plan_stroke))
            this.cornerRadius = cornerRadius
        }
        val strokeRipple = DrawableHelper.rippleOf(strokeDrawable, context, cornerRadius)
        val colors = context.resources.getIntArray(R.array.subscription_plan_check).apply { reverse() }

        plan.background = DrawableHelper.selectorOf(plan,
            strokeRipple,
            DrawableHelper.rippleOf(GradientColorDrawable(colors), context, cornerRadius),
        )
    }

    /**
     * Returns a line like "1" + separator + period label + " " + price, with the price in bold.
     */
    fun buildPriceLabel(product: ProductSku?): CharSequence {
        // Flattens the pricing phases of all offers and takes the first one with a non-zero
        // amount, so free phases are skipped. If no product details exist, the older skuDetails
        // fields are used.
        val pricingPhase = product?.productDetails?.subscriptionOfferDetails
            ?.map { it.pricingPhases.pricingPhaseList }
            ?.flatten()
            ?.firstOrNull { it.priceAmountMicros != 0L }

        val price = pricingPhase?.formattedPrice ?: product?.skuDetails?.price ?: "--"

        val labels = context.resources.getStringArray(R.array.subscription_period)
        val billingPeriod = pricingPhase?.billingPeriod ?: product?.skuDetails?.subscriptionPeriod
        // ISO 8601 periods are mapped to label indexes: "P1W" maps to 0, "P1M" to 1, and any other
        // non-null value, such as "P1Y", to 2. A null period maps to -1, which getOrNull turns
        // into "--".
        val periodIndex = when (billingPeriod) {
            null -> -1
            "P1W" -> INITIAL_VALUE
            "P1M" -> 1
            else -> 2
        }
        val period = labels.getOrNull(periodIndex) ?: "--"

        val template = "%d%s%s %s"
        val formatted = String.format(
            template,
            1,
            separator,
            period,
            price,
        )

        // indexOf finds the first occurrence of the price text. If the price is missing from the
        // formatted string, the plain string is returned without bold.
        val startIndex = formatted.indexOf(price)
        return if (startIndex >= 0) {
            val endIndex = startIndex + price.length
            SpannableString(formatted).apply {
                setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            formatted
        }
    }

    companion object {
        /**
         * Index of the weekly label in the subscription_period array.
         */
        const val INITIAL_VALUE = 0

        /**
         * Always updates both rows, so exactly one of them stays selected, and sets currentSku to
         * firstSku or secondSku so the purchase uses the visible choice.
         */
        fun selectPlan(layout: VipLayoutA, isFirstPlane: Boolean) {
            val second = layout.planSecond
            val first = layout.planFirst

            if (isFirstPlane) {
                setPlanSelected(first, true)
                setPlanSelected(second, false)
                layout.currentSku = layout.firstSku
            } else {
                setPlanSelected(first, false)
                setPlanSelected(second, true)
                layout.currentSku = layout.secondSku
            }
        }

        fun bindPlanBackground(layout: VipLayoutA, plan: TextView) {
            layout.setPlanBackground(plan)
        }

        /**
         * Sets the view's selected state and swaps the check icon shown at the end (right) of the
         * row.
         */
        fun setPlanSelected(plan: TextView, selected: Boolean) {
            plan.isSelected = selected
            plan.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (selected) R.drawable.subscription_plan_check_selected
                else R.drawable.subscription_plan_check_normal,
                0
            )
        }
    }
}
