/*
 * Selectable plan card that builds an auto-renew badge (hidden at first), a description and a
 * price text view, and is tagged with its Period. The constructor stores the description and
 * applies the unselected look: 0.6 alpha and a gray overlay. setSelected then swaps alphas and
 * backgrounds between the two states, and setPrice bolds the amount. Owners decide which card is
 * selected and whether its badge shows.
 */
package app.paywall

import app.R
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.getDrawableRes
import app.ui.setMarginsDefaulted
import app.ui.setTextStyle
import app.ui.textView
import app.ui.toPx
import app.ui.toPxInt

class PlanCard(context: Context, period: Period, planDesc: String) : FrameLayout(context) {
    val badge = textView(
        styleFunc = {
            setTextStyle(10f, R.color.app_board_text_color_hint, fontWeight = 900)
            setMarginsDefaulted(leftMargin = 16.toPxInt())
            gravity = Gravity.CENTER
            setText(R.string.app_subscribe_auto_renew)
            background = getDrawableRes(R.drawable.bg_card_btn_auto_renew)
            visibility = View.GONE
        }
    )
    private val planDesc = textView(
        styleFunc = object : Function1<TextView, Unit> {
            override fun invoke(textView: TextView) {
                textView.setTextStyle(textSizeSp = 16f, colorRes = R.color.app_board_text_color_hint, fontWeight = 400)
                textView.gravity = Gravity.CENTER_VERTICAL
                val padding16 = 16.toPxInt()
                textView.setPadding(padding16, 0, padding16, 0)
                textView.setLineSpacing(8.toPx(), 1.0f)
            }
        }
    )
    private val priceView = textView()
    private var checked = false
    /**
     * The checked flag turns a repeat of the current state into a no-op; cards start unchecked, so
     * a first setSelected(false) changes nothing.
     */
    override fun setSelected(selected: Boolean) {
        if (checked == selected) return
        checked = selected

        when (selected) {
            true -> {
                planDesc.alpha = 1f
                priceView.alpha = 1f
                background = getDrawableRes(R.drawable.shape_blacker_ocerlod_strike)
                badge.setCardContainerBackground(R.drawable.shape_gray_fillout)
            }

            false -> {
                planDesc.alpha = UNSELECTED_ALPHA
                priceView.alpha = UNSELECTED_ALPHA
                setCardContainerBackground(R.drawable.shape_gray_overlay)
                badge.setCardContainerBackground(R.drawable.shape_black_overlay)
            }
        }
    }
    private fun View.setCardContainerBackground(drawableRes: Int) {
        background = getDrawableRes(drawableRes)
    }

    fun setPrice(price: String) {
        // 价格数字部分（"$" 之后）加粗
        val dollarIndex = price.indexOf('$')
        // Bold starts just after the first '$' and runs to the end. For "$22", indexOf gives 0,
        // which lies in 0 until 2, so start is 1 and "22" is bold. With no '$', or '$' as the last
        // character, start is 0 and the whole string is bold.
        val start = if (dollarIndex in 0 until price.lastIndex) dollarIndex + 1 else 0
        val spannable = SpannableString(price)
        spannable.setSpan(StyleSpan(Typeface.BOLD), start, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        priceView.text = spannable
    }
    init {
        tag = period.tag
        // Full parent width and wrapped height, as MarginLayoutParams so owners can set margins on
        // the card.
        layoutParams = MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT)
        setCardContainerBackground(R.drawable.shape_gray_overlay)
        // this.planDesc is the text view property; inside init the bare planDesc is the
        // constructor string, which shadows it.
        this.planDesc.text = planDesc
        this.planDesc.alpha = UNSELECTED_ALPHA
        priceView.alpha = UNSELECTED_ALPHA
    }
    companion object {
        /**
         * Alpha for the description and price while unselected; selecting restores 1.
         */
        const val UNSELECTED_ALPHA = 0.6f
    }

    /**
     * price is the display string that owners pass to setPrice, for example "$22".
     */
    enum class Period(val weeks: Int, val price: String) {
        WEEK(1, "$22"),
        QUARTER(12, "$88");

        /**
         * The default enum toString gives the constant's name, such as "WEEK", which init stores
         * as the card's tag.
         */
        val tag: String = toString()
    }
}
