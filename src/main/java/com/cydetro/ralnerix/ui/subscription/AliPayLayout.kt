/*
 * Builds a subscription page entirely in code. Each child is created in a property initializer,
 * and its margins are kept in its layout params. Tapping either plan item calls selectPlan, which
 * flips both items' selected state and writes the matching product id into currentProductId. That
 * id starts as the week id. onMeasure measures every child, then onLayout stacks a bottom-anchored
 * column and positions the close, restore, plan, rule and privacy views relative to it and to each
 * other. The base class starts and pauses the confirm button's shake animator as window visibility
 * changes.
 */
package com.cydetro.ralnerix.ui.subscription

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import app.ui.base.textButton
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.subscription.PlanItemLayout.PlanPeriod
import config.SkuConfig
import kotlin.math.roundToInt
import app.util.applyAbsoluteSize as setSizeSpan
import app.util.setTwoLineText
import app.util.applyFontWeight as setWeightSpan
import app.ui.applyPressEffect as addPressEffect
import app.ui.applyPressEffect as addTextPressEffect
import app.ui.bottomWithMargin as bottomEdge
import app.ui.setDebouncedClickListener as click
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.applySystemBarInsets as fitSystemBars
import app.ui.distributeWeights as fitVertically
import app.ui.getStringRes as getString
import app.ui.horizontalSpan
import app.ui.imageView
import app.ui.layoutAt as layoutChild
import app.ui.layoutHeight
import app.ui.setFontWeight
import app.ui.setGradientText as setGradientColor
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import app.ui.verticalSpan

@SuppressLint("ViewConstructor")
class AliPayLayout(context: Context) : AbsVipLayout(context) {
    /**
     * The negative top margin offsets the 24dp padding that enlarges the tap area; onLayout reads
     * that margin when placing the view.
     */
    private val closeButton = imageView {
        setMargins(top = dp(-12))
        val padding = dp(24)
        setPadding(padding, padding, padding, padding)
        setImageResource(R.drawable.ic_subscription_back)
        addPressEffect()
        fitSystemBars(top = true)
    }
    private val restoreText = textView {
        setMargins(top = dp(40), right = dp(16))
        val padding = dp(8)
        setPadding(padding, padding, padding, padding)
        setText(R.string.restore)
        textSize = 13.0f
        setTextColor(Color.parseColor("#E0E1DE"))
        addTextPressEffect()
    }
    private val badgeIcon = imageView {
        setMargins(top = dp(66))
        fitSystemBars(top = true)
        setImageResource(R.drawable.ic_subscription_vip)
    }
    private val titleText = textView {
        setMargins(top = dp(22))
        setText(R.string.friendly_tips)
        textSize = 18.0f
        setTextColor(Color.WHITE)
        setFontWeight(600)
    }
    private val priceText = textView {
        setText(R.string.tips_for_price)
        textSize = 32.0f
        setFontWeight(600)
        setGradientColor(
            intArrayOf(
                color(R.color.colorDrawableEnd2),
                color(R.color.colorDrawableEnd)
            ),
            null
        )
    }
    private val horizontalMargin = dp(42)
    /**
     * Unlike the builder-created views above, this item and the two plan items are added to this
     * layout explicitly inside apply. Its height is fixed at 128dp.
     */
    private val topPage = RatingFirstPage(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(128))
        setMargins(top = dp(30))
        this@AliPayLayout.addView(this)
    }
    /**
     * The 50dp top margin is applied below topPage.bottom in onLayout, not through the column
     * stacking.
     */
    private val weekPlan = PlanItemLayout(context, PlanPeriod.WEEK).apply {
        setMargins(top = dp(50))
        price = PlanPeriod.WEEK.price
        click {
            selectPlan(true)
        }
        this@AliPayLayout.addView(this)
    }
    /**
     * Has no margins of its own; onLayout aligns its bottom with weekPlan's.
     */
    private val quarterPlan = PlanItemLayout(context, PlanPeriod.QUARTER).apply {
        this.price = PlanPeriod.QUARTER.price
        click {
            selectPlan(false)
        }
        this@AliPayLayout.addView(this)
    }
    private val confirmButton = textButton(R.string.btn_continue, height = dp(54)).apply {
        setMargins(left = horizontalMargin, top = dp(56), right = horizontalMargin)
        val normalText = getString(R.string.btn_continue)
        val style = SpannableString(getString(R.string.next_month))
        style.setSizeSpan(10.0f)
        style.setWeightSpan(400)
        setTwoLineText(normalText, style)
    }

    private val ruleText = textView {
        setMargins(left = horizontalMargin, top = dp(30), bottom = dp(8))
        setText(R.string.tips_for_rule)
        textSize = 11.0f
        setTextColor(color(R.color.colorText20))
        paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
        click(RuleClickListener(context))
        fitSystemBars(bottom = true)
    }
    private val privacyText = textView {
        setMargins(right = horizontalMargin)
        setText(R.string.tips_for_privacy)
        textSize = 11.0f
        setTextColor(color(R.color.colorText20))
        paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
        click(PrivacyClickListener(context))
    }
    /**
     * Works only because confirmButton is declared above: property initializers run in declaration
     * order, so btnConfirm already returns a live view here.
     */
    private val confirmAnimator: ObjectAnimator = createShakeAnimator()
    private var repeatCount = 2

    init {
        setBackgroundResource(R.drawable.subscription_msg_bg)
        // Only the product id is preset here; neither plan item's isSelected is touched until
        // selectPlan runs.
        currentProductId = getWeekPlanSKU()
    }

    companion object

    override var animatorRepeatCount: Int
        get() = repeatCount
        set(value) {
            repeatCount = value
        }

    override val animator: Animator
        get() = confirmAnimator

    /**
     * Picks one of two fixed ids depending on SkuConfig.SHOW; init and selectPlan are its callers.
     */
    private fun getWeekPlanSKU() : String {
        return if(SkuConfig.SHOW) "0_week_all_0.01_241025_su" else "0_week_all_22_241023_su"
    }

    private fun getQuarterPlanSKU() : String {
        return if(SkuConfig.SHOW) "0_quarter_all_0.01_241025_su" else "0_quarter_all_88_241024_su"
    }

    /**
     * Leaves exactly one item selected. For example, selectPlan(false) sets week false and quarter
     * true, and sets the id from getQuarterPlanSKU.
     */
    fun selectPlan(isWeek: Boolean) {
        quarterPlan.let {
            if (isWeek) {
                weekPlan.isSelected = true
                it.isSelected = false
                currentProductId = getWeekPlanSKU()
            } else {
                weekPlan.isSelected = false
                it.isSelected = true
                currentProductId = getQuarterPlanSKU()
            }
        }
    }

    override val btnClose: AppCompatImageView
        get() = closeButton

    override val tvRestore: AppCompatTextView
        get() = restoreText

    override val btnConfirm: TextView
        get() = confirmButton

    // 根据最后一个子视图（ruleText）的高度锚定位置
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // A missing MarginLayoutParams falls back to a 0 offset, here and for every child below.
        val closeView = btnClose
        val closeParams = closeView.layoutParams as? ViewGroup.MarginLayoutParams
        layoutChild(closeParams?.leftMargin ?: 0, closeParams?.topMargin ?: 0, Gravity.START, closeView)

        // The restore view's top is the close button's bottomEdge() minus its own layoutHeight().
        // With a bottomEdge of 120 and a height of 40, it starts at 80, from the END side.
        val restoreView = tvRestore
        val restoreParams = restoreView.layoutParams as? ViewGroup.MarginLayoutParams
        layoutChild(
            restoreParams?.rightMargin ?: 0,
            btnClose.bottomEdge() - restoreView.layoutHeight(),
            Gravity.END,
            restoreView
        )

        // 确定哪些子视图从上到下排列
        val arrangedChildren = sequenceOf(
            badgeIcon, titleText, priceText, topPage, weekPlan, btnConfirm, ruleText
        )
        val contentHeight = b - t
        // Runs before the spans are summed, so anchorY is computed from the spans as this call
        // leaves them.
        arrangedChildren.fitVertically(contentHeight, true)
        // The column is pushed to the bottom. With contentHeight 2000 and spans summing to 1700,
        // the first child starts at 300 plus its top margin.
        var anchorY = contentHeight - arrangedChildren.sumOf { it.verticalSpan() }

        // 对目标视图以外的子视图依次布局
        for (childView in arrangedChildren.filter { it != ruleText }) {
            // Each child's top is anchorY plus its top margin, centered horizontally. ruleText is
            // skipped, so after the loop anchorY points to where it belongs. weekPlan is placed
            // here too, but the later call below decides its final position.
            val params = childView.layoutParams as? ViewGroup.MarginLayoutParams
            layoutChild(0, (params?.topMargin ?: 0) + anchorY, Gravity.CENTER_HORIZONTAL, childView)
            // 更新下一个子视图的起始点
            anchorY += childView.verticalSpan()
        }

        // The two plan items share the remaining width: 3/8 of the free space on each outer side
        val planLeft = ((r - l - weekPlan.horizontalSpan() - quarterPlan.horizontalSpan()) * 0.375).roundToInt()
        val weekParams = weekPlan.layoutParams as? ViewGroup.MarginLayoutParams
        // Placed under topPage by its own top margin, replacing the position the loop gave it.
        layoutChild(planLeft, topPage.bottom + (weekParams?.topMargin ?: 0), Gravity.START, weekPlan)
        // Uses the same offset from the END side; its top is set so its bottom meets weekPlan's
        // bottomEdge().
        layoutChild(planLeft, weekPlan.bottomEdge() - quarterPlan.layoutHeight(), Gravity.END, quarterPlan)

        val ruleParams = ruleText.layoutParams as? ViewGroup.MarginLayoutParams
        // anchorY now holds the sum of every preceding span, so ruleText follows the last column
        // item.
        layoutChild(ruleParams?.leftMargin ?: 0, anchorY + (ruleParams?.topMargin ?: 0), Gravity.START, ruleText)

        val privacyParams = privacyText.layoutParams as? ViewGroup.MarginLayoutParams
        // Shares ruleText's top line and is placed from the END side by its right margin.
        layoutChild(privacyParams?.rightMargin ?: 0, ruleText.top, Gravity.END, privacyText)
    }

    /**
     * Every child gets the parent's specs with zero used space, so no child's size reduces
     * another's.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        children.forEach { child ->
            measureChildWithMargins(child, widthSpec, 0, heightSpec, 0)
        }
        setMeasuredDimension(widthSpec, heightSpec)
    }

}
