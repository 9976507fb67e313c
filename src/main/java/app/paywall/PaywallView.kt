/*
 * Builds a full-screen subscription paywall: an auto-scrolling pager of style pages sits behind a
 * column of controls stacked at the bottom. The two plan rows act as a radio pair, and a click on
 * either goes through selectPlan, which flips their selected state and points currentSku at
 * firstSku or secondSku. onLayout places the children bottom-up, so each view's position comes
 * from the view beneath it. Auto-scroll is posted when the window becomes visible and removed when
 * it is gone, and buildPriceLabel formats the price line shown in each plan row.
 */
package app.paywall

import android.animation.ObjectAnimator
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
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import app.billing.Sku
import app.main.MainView
import app.ui.applyPressEffect
import app.ui.button.createBtnConfirm
import app.ui.createCustomViewDefault as createCustomView
import app.ui.createFrameLayout
import app.ui.createImageDefault
import app.ui.createSelectedStateDrawable
import app.ui.drawable.ColorGradientDrawable
import app.ui.getCenterY
import app.ui.getHeightWithMargins
import app.ui.getMeasuredHalfHeight
import app.ui.getStringRes
import app.ui.layoutAligned
import app.ui.layoutStart
import app.ui.resolveColor
import app.ui.ViewDecorUtils.setBackgroundFromResource
import app.ui.setDebouncedClickListener
import app.ui.setGradientBackground
import app.ui.setMarginsDefaulted
import app.ui.createRippleDrawable as toFillDrawable
import app.ui.toPx
import app.ui.toPxInt
import ui.home.PageIndicator
import ui.home.PageIndicatorCallback

class PaywallView(context: Context) : BaseSubscribeView(context) {

    private val adapter = StyleAdapter()
    /**
     * The pager's page-change callback and onWindowVisibilityChanged share this task, and the
     * visibility handler posts it to and removes it from this view's message queue.
     */
    private val autoScrollTask = AutoScrollTask(this)
    /**
     * This block reads adapter and autoScrollTask, so it must stay below them, and pageIndicator
     * reads this field in turn. The 3000ms interval matches the first delay posted in
     * onWindowVisibilityChanged.
     */
    private val viewPager = createFrameLayout(-1, 4) {
        adapter = this@PaywallView.adapter
        getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER
        registerOnPageChangeCallback(AutoScrollPageCallback(this, autoScrollTask, 3000L))
    }

    override val btnClose = createImageDefault(init = CloseButtonInit)
    override val tvRestore = createCustomView(init = RestoreTextInit)

    private val spacing = 42.toPxInt()
    /**
     * Adds itself to this view inside apply and registers on the pager, so its dots follow the
     * current page.
     */
    private val pageIndicator = PageIndicator(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(-2, -2)
        setMarginsDefaulted(bottom = 36.toPxInt())
        viewPager = this@PaywallView.viewPager
        this@PaywallView.viewPager.registerOnPageChangeCallback(PageIndicatorCallback(this))
        this@PaywallView.addView(this)
    }

    /**
     * The weekly row starts selected, with the placeholder price line from buildPriceLabel(null):
     * the period text and the price are both "--".
     */
    private val firstPlanView = createCustomView(-1, 48.toPxInt()) {
        setMarginsDefaulted(left = spacing, right = spacing, bottom = 12.toPxInt())
        text = SpannableStringBuilder(this@PaywallView.getStringRes(R.string.pagePay_weekly)).append("\n")
            .append(buildPriceLabel(null))
        setPadding(18.toPxInt(), 0, 28.toPxInt(), 0)
        textSize = 13f
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER_VERTICAL
        setPlanSelected(this, true)
        setPlanBackground(this)
        setDebouncedClickListener(PlanClickListener(this@PaywallView))
    }

    /**
     * The yearly row starts unselected. onLayout uses its 40dp bottom margin as the gap above the
     * confirm button.
     */
    private val secondPlanView = createCustomView(-1, 48.toPxInt()) {
        setMarginsDefaulted(left = spacing, right = spacing, bottom = 40.toPxInt())
        text = SpannableStringBuilder(this@PaywallView.getStringRes(R.string.pagePay_yearly)).append("\n")
            .append(buildPriceLabel(null))
        setPadding(18.toPxInt(), 0, 28.toPxInt(), 0)
        textSize = 13f
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER_VERTICAL
        setPlanSelected(this, false)
        setPlanBackground(this)
        setDebouncedClickListener(YearlyPlanClickListener(this@PaywallView))
    }

    /**
     * onLayout sets its top to the parent height minus its height with margins, so the bottom
     * margin is the space left under it for the rule text and links.
     */
    override val btnConfirm = run {
        val gradientColors = context.resources.getIntArray(2130903065)
        createBtnConfirm(2131886133, height = 52.toPxInt()).apply {
            setMarginsDefaulted(left = spacing, right = spacing, bottom = MainView.confirmBottomMargin)
            applyPressEffect()
            setGradientBackground(26.toPx(), gradientColors, GradientDrawable.Orientation.BL_TR)
        }
    }

    override val tvRule = createCustomView(init = RuleTextInit)

    private val tvTerms = createCustomView {
        setMarginsDefaulted(left = spacing, bottom = 6.toPxInt())
        setText(R.string.userAgrement)
        textSize = 11f
        setTextColor(resolveColor(2131100514))
        // The OR keeps the paint's existing flags and adds only the underline.
        paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
        setDebouncedClickListener(TermsClickListener(context))
        applyPressEffect()
    }

    private val tvPrivacy = createCustomView {
        setMarginsDefaulted(right = spacing, bottom = 6.toPxInt())
        setText(R.string.privacyLabel)
        textSize = 11f
        setTextColor(resolveColor(2131100514))
        paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
        setDebouncedClickListener(PrivacyClickListener2(context))
        applyPressEffect()
    }

    override val animator: ObjectAnimator = createRotateAnimator()

    /**
     * Removing the task on GONE stops it from scrolling the pager while the view is hidden, and
     * each return to VISIBLE starts it again after 3s.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            VISIBLE -> postDelayed(autoScrollTask, 3000)
            GONE -> {
                removeCallbacks(autoScrollTask)
            }
        }
    }

    /**
     * The order of calls matters: the rule text, the plan rows and the indicator read the top or
     * bottom of views placed before them, so an anchor must be laid out before any view that
     * depends on it.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val height = bottom - top
        btnClose.layoutAligned(
            btnClose.marginLeft,
            btnClose.marginTop,
            Gravity.START
        )
        // Centers the restore text vertically on the close icon. For example, a close center of
        // 60px and a restore half-height of 20px give a top of 40px.
        val intervalY = getCenterY(btnClose) - getMeasuredHalfHeight(tvRestore)
        tvRestore.layoutAligned(tvRestore.marginRight, intervalY, Gravity.END)
        tvTerms.layoutAligned(tvTerms.marginLeft, height - tvTerms.getHeightWithMargins(), Gravity.START)
        tvPrivacy.layoutAligned(tvPrivacy.marginRight, height - tvPrivacy.getHeightWithMargins(), Gravity.END)
        btnConfirm.layoutAligned(0, height - btnConfirm.getHeightWithMargins(), Gravity.CENTER_HORIZONTAL)
        // The rule text sits directly below the confirm button, inside the space left by that
        // button's bottom margin.
        tvRule.layoutAligned(0, btnConfirm.bottom + tvRule.marginTop, Gravity.CENTER_HORIZONTAL)
        // The plan rows and the indicator each end where the view below them begins, so a change
        // to one height shifts every view above it.
        secondPlanView.layoutAligned(
            secondPlanView.marginLeft,
            btnConfirm.top - secondPlanView.getHeightWithMargins(),
            Gravity.CENTER_HORIZONTAL
        )
        firstPlanView.layoutAligned(
            firstPlanView.marginLeft,
            secondPlanView.top - firstPlanView.getHeightWithMargins(),
            Gravity.CENTER_HORIZONTAL
        )
        pageIndicator.layoutAligned(
            pageIndicator.marginLeft,
            firstPlanView.top - pageIndicator.getHeightWithMargins(),
            Gravity.CENTER_HORIZONTAL
        )
        viewPager.layoutStart(0, 0)
    }

    /**
     * Each child is measured against the full parent specs plus its own margins, with no space
     * counted as used by its siblings, because onLayout positions the children by hand.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { view ->
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setBackgroundFromResource(R.drawable.background_permission)
    }

    override var animatorRepeatCount: Int = 2

    /**
     * With a null sku this returns the plain placeholder, because the period text and the price
     * both fall back to "--".
     */
    fun buildPriceLabel(sku: Sku?): CharSequence {
        // Takes the first pricing phase with a nonzero amount across all offers, which passes over
        // free phases. Without one, it falls back to skuDetails.price and then to "--".
        val price = sku?.productDetails?.subscriptionOfferDetails
            ?.map { it.pricingPhases.pricingPhaseList }
            ?.flatten()
            ?.find { it.priceAmountMicros != 0L }
            ?.formattedPrice
        val priceValue = price ?: sku?.skuDetails?.price ?: "--"
        val periodList = context.resources.getStringArray(R.array.subsPeriodUnits)
        // Read from the same phase as the price, so the period shown matches the charged amount,
        // with skuDetails.subscriptionPeriod as the fallback.
        val period = sku?.productDetails?.subscriptionOfferDetails
            ?.map { it.pricingPhases.pricingPhaseList }
            ?.flatten()
            ?.find { it.priceAmountMicros != 0L }
            ?.billingPeriod ?: sku?.skuDetails?.subscriptionPeriod
        // Maps ISO 8601 periods to subsPeriodUnits: P1W gives 0 and P1M gives 1. Any other
        // non-null period, such as P1Y, gives 2, while null gives -1, which getOrNull turns into
        // "--".
        val periodIndex = when (period) {
            null -> -1
            "P1W" -> 0
            "P1M" -> 1
            else -> 2
        }
        val periodText = periodList.getOrNull(periodIndex) ?: "--"
        // The count is fixed at 1, so the label reads 1, the separator, the unit text, a space and
        // then the price.
        val shortPeriod = String.format("%d%s%s %s", 1, separator, periodText, priceValue)
        // Bolds the first place the price text appears. If indexOf finds nothing, endIndex stays
        // -1 and the string comes back with no span.
        val startIndex = shortPeriod.indexOf(priceValue)
        val endIndex = if (startIndex >= 0) {
            startIndex + priceValue.length
        } else {
            -1
        }
        return if (endIndex > -1) {
            SpannableString(shortPeriod).apply {
                setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            shortPeriod
        }
    }

    /**
     * The unselected state is a 1dp outline with 6dp corners, and the selected state is filled
     * with the main button gradient. The state drawable switches between them on isSelected, which
     * setPlanSelected sets.
     */
    private fun setPlanBackground(view: TextView) {
        val cornerRadius = 6.toPx()
        val passiveBg = GradientDrawable().apply {
            setStroke(1.toPxInt(), view.resolveColor(2131100496))
            setCornerRadius(cornerRadius)
        }.toFillDrawable(view.context, cornerRadius)
        val targetColors = view.context.resources.getIntArray(R.array.mainButtonGradient)
        // reverse changes the array in place, so the gradient runs in the opposite direction to
        // the resource order.
        targetColors.reverse()
        val activeBg = ColorGradientDrawable(targetColors).toFillDrawable(view.context, cornerRadius)
        view.background = view.createSelectedStateDrawable(passiveBg, activeBg)
    }

    companion object {
        const val initialPage = 0

        /**
         * Keeps the two rows mutually exclusive and keeps currentSku in step with the selected
         * row. A true weekly value selects the first row.
         */
        fun selectPlan(view: PaywallView, weekly: Boolean) {
            if (weekly) {
                setPlanSelected(view.firstPlanView, true)
                setPlanSelected(view.secondPlanView, false)
                view.currentSku = view.firstSku
            } else {
                setPlanSelected(view.firstPlanView, false)
                setPlanSelected(view.secondPlanView, true)
                view.currentSku = view.secondSku
            }
        }

        /**
         * Puts a check icon or an empty radio icon to the right of the text, inside the 28dp right
         * padding. It also sets isSelected, which switches the row's background.
         */
        fun setPlanSelected(planView: TextView, isSelected: Boolean) {
            planView.isSelected = isSelected
            planView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (isSelected) R.drawable.ic_check_circle_24 else R.drawable.ic_radio_button_unchecked_24,
                0
            )
        }
    }
}
