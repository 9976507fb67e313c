/*
 * Concrete paywall screen with a week and a quarter plan card, a confirm button, restore and close
 * controls, and rule and privacy links. The header and both cards are added explicitly in their
 * also blocks. currentProductId begins as the week plan id, and selectPlan replaces it, but no
 * card is marked selected until selectPlan runs. onMeasure gives every child the parent's full
 * specs. onLayout pins close and restore at the top and the confirm button and links at the
 * bottom. It then stacks the content column so it ends just above the confirm button.
 */
package app.paywall

import app.R
import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import app.payment.PayConfig
import app.util.applyAbsoluteSize
import app.util.applyFontWeight
import app.util.setConcatenatedText
import app.ui.applyActionBarItemBackground
import app.ui.applyGradientWhenLaidOut
import app.ui.applyRippleBackground
import app.ui.distributeWeights
import app.ui.getBottom
import app.ui.getHeightWithMargins
import app.ui.getMeasuredHalfHeight
import app.ui.getStringRes
import app.ui.imageView
import app.ui.layoutAt as layoutAlignedTo
import app.ui.resolveColor
import app.ui.ViewDecorUtils.setBackgroundFromResource
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.textView
import app.ui.toPxInt
import app.ui.StyledImageView
import app.ui.StyledTextView
import app.ui.base.textButton as createTitledText

class SubscribeLayout(context: Context) : BaseSubscribeView(context) {

    /**
     * Backing store for animatorRepeatCount, starting at 2 instead of the base class's
     * Int.MAX_VALUE.
     */
    private var animatorRepeatCount2 = 2
    /**
     * These overrides are getters rather than stored values, so base-class code reaches the
     * private views declared below. Those views exist only after this class's initializers have
     * run.
     */
    override val tvRestore: StyledTextView
        get() = tvRestoreView

    /**
     * Returns the wiggle built at the end of construction, which the base class starts and pauses
     * on window visibility changes.
     */
    override val animator: Animator
        get() = rotateAnimator

    override val btnConfirm: TextView
        get() = btnConfirmView

    override val btnClose: StyledImageView
        get() = closeButton

    override var animatorRepeatCount: Int
        get() = animatorRepeatCount2
        set(value) {
            animatorRepeatCount2 = value
        }

    private val closeButton = imageView(
        styleFunc = CloseIconStyle
    )


    private val tvRestoreView = textView(
        styleFunc = HintTextStyle
    )


    private val iconBadge = imageView(
        styleFunc = BadgeIconStyle
    )

    private val tvTitle = textView(
        styleFunc = PriceTextStyle
    )

    private val tvSubtitle = textView(
        styleFunc = TitleTextStyle
    )
    /**
     * Horizontal inset of 42 dp shared by the confirm button and the rule and privacy links.
     */
    private val sidePadding = 42.toPxInt()
    /**
     * Added to this layout at once, full width and 110 dp tall, with a 30 dp gap above it in the
     * content column.
     */
    private val header = IconRowLayout(context).also {
        val lp = MarginLayoutParams(
            MarginLayoutParams.MATCH_PARENT, 110.toPxInt()
        )
        it.layoutParams = lp
        it.setMarginsDefaulted(
            topMargin = 30.toPxInt()
        )
        addView(it)
    }

    /**
     * Week card with a 22 dp gap above it; a click routes to selectPlan(true).
     */
    private val weekCard = PlanCard(
        context = context, period = PlanCard.Period.WEEK,
        planDesc = getStringRes(R.string.app_subscribe_auto_renew_week)
    ).also {
        it.setMarginsDefaulted(
            topMargin = 22.toPxInt()
        )
        it.setPrice(PlanCard.Period.WEEK.price)

        it.setDebouncedClickListener {
            selectPlan(true)
        }
        addView(it)
    }
    /**
     * Quarter card with 12 dp above and 30 dp below, the gap before the confirm area. Its badge is
     * shown only after the card is added.
     */
    private val quarterCard = PlanCard(
        context = context, period = PlanCard.Period.QUARTER,
        planDesc = getStringRes(R.string.app_subscribe_auto_renew_quarter)
    ).also {
        it.setMarginsDefaulted(
            topMargin = 12.toPxInt(), bottomMargin = 30.toPxInt()
        )
        it.setPrice(PlanCard.Period.QUARTER.price)

        it.setDebouncedClickListener {
            selectPlan(false)
        }
        addView(it)
        it.badge.visibility = View.VISIBLE
    }

    // 立即开通（主按钮）
    private val btnConfirmView = createTitledText(
        textResId = R.string.app_subscripbe_btn_confirm,
        minHeight = 54.toPxInt()
    ).also {
        it.setMarginsDefaulted(
            leftMargin = sidePadding,
            rightMargin = sidePadding, bottomMargin = 48.toPxInt()
        )

        val text = it.getStringRes(R.string.app_subscripbe_btn_confirm)

        // The button text is the title followed by this description, resized to 10 and given
        // weight 400, and setConcatenatedText joins the two.
        val info = it.getStringRes(R.string.app_subscripbe_btn_desc)
        val desc = SpannableString(info)
        applyAbsoluteSize(desc, 10.0F)
        applyFontWeight(desc, 400)
        setConcatenatedText(it, text, desc)
    }

    // 底部注释：订阅/取消规则、隐私
    private val tvRuleView = textView(

        styleFunc = {
            setMarginsDefaulted(
                leftMargin = sidePadding,
                bottomMargin = 8.toPxInt()
            )
            setText(R.string.app_subscribe_rule)
            textSize = 11f
            setTextColor(resolveColor(R.color.app_subscribe_rule))
            paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            setDebouncedClickListener(RuleClickListener(context))
        }
    )


    private val tvPrivacy = textView(
        styleFunc = {
            setMarginsDefaulted(
                rightMargin = sidePadding
            )
            setText(R.string.app_subscribe_privacy)
            textSize = 11f
            setTextColor(resolveColor(R.color.app_subscribe_rule))
            paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            setDebouncedClickListener(PrivacyClickListener(context))
        })

    /**
     * Created last so that btnConfirm, which createRotateAnimator reads, already returns the built
     * confirm button.
     */
    private val rotateAnimator = createRotateAnimator()

    init {
        setBackgroundFromResource(

            R.drawable.app_subscribe_bg

        )
        // The week plan is the default product until selectPlan is called.
        currentProductId = getWeekPlanSKU()
    }

    /**
     * PayConfig.isUseOnePenneyPayment is read on every call, so a change to the flag takes effect
     * at the next selectPlan.
     */
    private fun getWeekPlanSKU(): String {
        val isUsePoints = PayConfig.isUseOnePenneyPayment
        return if (isUsePoints) {
            "0_week_all_0.01_241224_su"
        } else {
            "0_week_all_22_241224_su"
        }
    }

    private fun getQuarterPlanSKU(): String {
        val isUsePoints = PayConfig.isUseOnePenneyPayment
        return if (isUsePoints) {
            "0_quarter_all_0.01_241224_su"
        } else {
            "0_quarter_all_88_241224_su"
        }
    }


    /**
     * @param isWeekSelected 选择周/季度
     */
    fun selectPlan(isWeekSelected: Boolean) {
        // Both cards are set on every call so exactly one ends up selected; PlanCard ignores calls
        // that repeat its current state.
        if (isWeekSelected) {
            weekCard.setSelected(true)
            quarterCard.setSelected(false)

            currentProductId = getWeekPlanSKU()
        } else {
            weekCard.setSelected(false)
            quarterCard.setSelected(true)
            currentProductId = getQuarterPlanSKU()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val availableHeight = b - t

        btnClose.run {
            // Falls back to 0 when the child's params are not MarginLayoutParams.
            val leftMargin = (layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
            val topMargin = (layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            layoutAlignedTo(leftMargin, topMargin, Gravity.START)
        }

        tvRestore.run {
            val rightMargin = (layoutParams as? MarginLayoutParams)?.rightMargin ?: 0
            // Top is the close icon's bottom minus half of restore's measured height, so restore's
            // center sits on that edge. For a bottom of 100 px and a 40 px tall view, top is 80.
            val referenceView = getBottom(btnClose) - getMeasuredHalfHeight(this)
            layoutAlignedTo(rightMargin, referenceView, Gravity.END)
        }

        // The content column in top-to-bottom order. The sequence is iterated again by each pass
        // below, and every pass visits the same six views.
        val arrayOf = sequenceOf(
            iconBadge, tvTitle, tvSubtitle, header, weekCard, quarterCard
        )

        // 内容区从确认按钮上方开始，自下而上排布
        val totalSameMargin = availableHeight - btnConfirmView.getHeightWithMargins()
        arrayOf.distributeWeights(targetSize = totalSameMargin, fillRemaining = true)
        val contentHeight = arrayOf.fold(0) { acc, view -> acc + view.getHeightWithMargins() }
        // Start y that makes the column end exactly at totalSameMargin. A 1500 px column in 1850
        // px starts at 350, and a column taller than the space gets a negative start.
        var positionY = totalSameMargin - contentHeight
        for (view in arrayOf) {
            val topMargin = (view.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            // Each view sits its own top margin below the running y, which then advances by the
            // view's full height with margins.
            view.layoutAlignedTo(0, topMargin + positionY, Gravity.CENTER_HORIZONTAL)
            positionY += view.getHeightWithMargins()
        }

        // Pinned so its height with margins ends at the layout's bottom edge.
        btnConfirmView.layoutAlignedTo(0, availableHeight - btnConfirmView.getHeightWithMargins(), Gravity.CENTER_HORIZONTAL)
        tvRuleView.run {
            val leftMargin = (layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
            // The rule link is bottom-aligned the same way and inset from the start by its 42 dp
            // left margin.
            layoutAlignedTo(leftMargin, availableHeight - getHeightWithMargins(), Gravity.START)
        }
        tvPrivacy.run {
            val rightMargin = (layoutParams as? MarginLayoutParams)?.rightMargin ?: 0
            // Reads tvRuleView's top, so it must run after the rule link is laid out; both links
            // share one row, with privacy inset from the end.
            layoutAlignedTo(rightMargin, tvRuleView.getTop(), Gravity.END)
        }
    }

    /**
     * Every child is measured against the parent's full specs with zero space already used, so
     * children do not account for one another.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        children.forEach { view ->
            measureChildWithMargins(view, widthSpec, 0, heightSpec, 0)
        }

        setMeasuredDimension(widthSpec, heightSpec)
    }

    /**
     * The 24 dp padding enlarges the touch area. onLayout uses the -12 dp top margin directly as
     * y, so the icon starts 12 dp above the top edge.
     */
    private object CloseIconStyle : Function1<ImageView, Unit> {
        override fun invoke(view: ImageView) {
            view.setMarginsDefaulted(topMargin = (-12).toPxInt())
            val padding24 = 24.toPxInt()
            view.setPadding(padding24, padding24, padding24, padding24)
            view.setImageResource(R.drawable.app_ic_icon_close_black)


            view.applyActionBarItemBackground()
        }
    }

    /**
     * onLayout uses only the 16 dp right margin as this view's end inset; its vertical position
     * comes from the close icon.
     */
    private object HintTextStyle : Function1<TextView, Unit> {
        override fun invoke(textView: TextView) {
            textView.setMarginsDefaulted(topMargin = 40.toPxInt(), rightMargin = 16.toPxInt())
            val padding8 = 8.toPxInt()
            textView.setPadding(padding8, padding8, padding8, padding8)
            textView.setText(R.string.app_restore)
            textView.textSize = 13.0F
            textView.setTextColor(Color.parseColor("#E0E1DE"))

            textView.applyRippleBackground()
        }
    }

    /**
     * The 66 dp top margin is the first gap in the content column, read by onLayout when stacking.
     */
    private object BadgeIconStyle : Function1<ImageView, Unit> {
        override fun invoke(view: ImageView) {
            view.setMarginsDefaulted(topMargin = 66.toPxInt())
            view.setImageResource(R.drawable.gift_pack)
        }
    }

    private object PriceTextStyle : Function1<TextView, Unit> {
        override fun invoke(textView: TextView) {
            textView.setMarginsDefaulted(topMargin = 22.toPxInt())
            textView.setText(R.string.app_subscribe_auto_renew_a_year)
            textView.textSize = 18.0F
            textView.setTextColor(Color.WHITE)
            textView.setFontWeight(600)
        }
    }

    /**
     * No top margin is set here, so in the column this view follows the previous one with no gap.
     * Its text is painted with a two-color gradient.
     */
    private object TitleTextStyle : Function1<TextView, Unit> {
        override fun invoke(textView: TextView) {
            textView.setText(R.string.app_subscribe_save_price)
            textView.textSize = 32.0F
            textView.setFontWeight(600)
            val startColor = textView.resolveColor(R.color.app_board_text_color)
            val endColor = textView.resolveColor(R.color.app_qualityview_progressbar_color_end)
            textView.applyGradientWhenLaidOut(
                intArrayOf(startColor, endColor),
                null
            )
        }
    }
}
