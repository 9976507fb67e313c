/*
 * Builds a purchase page in code: a back button at the top, then a column of title, price,
 * summary, continue button and privacy link aligned to the bottom edge, with a terms link on the
 * privacy link's row. The views are created in property initializers, in declaration order.
 * onMeasure measures every child against the full parent specs. onLayout places the back button by
 * its margins and stacks the column so that it ends at the bottom. setPrice replaces the price
 * text with the formatted resource.
 */
package com.cydetro.ralnerix.ui.purchase

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import app.paywall.PrivacyClickListener
import app.paywall.RuleClickListener as TermsClickListener
import androidx.core.view.children
import app.ui.setDebouncedClickListener as bindClick
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.dpf
import app.ui.setFontWeight as fontWeighted
import app.ui.heightWithMargins as h
import app.ui.imageView
import app.ui.layoutAt as placeAt
import app.ui.setRoundBackground as roundedBackground
import app.ui.applyRippleBackground as setSelectableBackground
import app.ui.textView
import app.ui.setMarginsDefaulted as updateMargins

class PurchaseLayout(context: Context) : ViewGroup(context) {

    val backButton: AppCompatImageView =
        imageView {
            // The negative top margin lifts the button 12dp, partly offsetting its 24dp padding.
            // The padding enlarges the tappable area around the icon.
            updateMargins(top = dp(-12))
            dp(24).also { padding ->
                setPadding(padding, padding, padding, padding)
            }
            setImageResource(R.drawable.ic_arrow_back)
            setSelectableBackground()
            bindClick(BackClickListener(context))
        }

    /**
     * This is declared before the views whose setup reads it, because initializers run in
     * declaration order.
     */
    private val margin = dp(20)

    val title: AppCompatTextView =
        textView {
            updateMargins(left = margin, right = margin)
            setText(R.string.purchase_title)
            setTextColor(Color.WHITE)
            textSize = 32f
            fontWeighted(600)
        }

    private val price =
        textView {
            updateMargins(left = margin, top = dp(30), right = margin)
            setText(R.string.purchase_price)
            setTextColor(Color.WHITE)
            textSize = 18f
        }

    val subtitle: AppCompatTextView =
        textView {
            updateMargins(left = margin, top = dp(30), right = margin)
            setText(R.string.purchase_summary)
            setTextColor(colorOf(R.color.color_cbccd2))
            textSize = 16f
            fontWeighted(400)
        }

    val btnContinue: AppCompatTextView =
        textView(-1, dp(52)) {
            updateMargins(left = margin, top = dp(30), right = margin)
            setText(R.string.button_continue2)
            setTextColor(Color.BLACK)
            textSize = 16f
            gravity = Gravity.CENTER
            fontWeighted(600)
            roundedBackground(
                cornerRadius = dpf(26),
                fillColor = Color.WHITE,
            )
        }

    private val privacyLink =
        textView {
            updateMargins(left = dp(42), top = dp(32), bottom = dp(8))
            setText(R.string.purchase_privacy)
            textSize = 11f
            setTextColor(colorOf(R.color.color_9294ab))
            // The underline is added to the paint's flags, which are kept.
            paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            bindClick(PrivacyClickListener(context))
        }

    private val termsLink =
        textView {
            updateMargins(right = dp(42))
            setText(R.string.purchase_terms)
            textSize = 11f
            setTextColor(colorOf(R.color.color_9294ab))
            paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            bindClick(TermsClickListener(context))
        }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        backButton.placeAt(
            backButton.marginLeft,
            backButton.marginTop,
            Gravity.START,
        )
        // The text views are stacked so that the last one ends at the bottom edge
        val views = sequenceOf(title, price, subtitle, btnContinue, privacyLink)
        // The offset starts at the free space above the column. For example, a height of 800 with
        // column heights summing to 500 puts the title at its top margin plus 300. Each later view
        // then follows the previous view's h.
        var offset = bottom - top - views.sumOf { it.h }
        for (view in views) {
            view.placeAt(view.marginLeft, view.marginTop + offset, Gravity.START)
            offset += view.h
        }
        // This reads the privacy link's top, so it must run after the loop has placed that view.
        // termsLink.marginRight is passed as the x value with Gravity.END.
        termsLink.placeAt(
            termsLink.marginRight, privacyLink.top,
            Gravity.END,
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach {
            // With zero used width and height, each child may take the full parent spec minus its
            // own margins and the parent's padding.
            measureChildWithMargins(
                it,
                widthMeasureSpec, 0, heightMeasureSpec, 0
            )
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    fun setPrice(price: String) {
        // The resource takes the price as a format argument. Until this is called, the view shows
        // the resource as set in its initializer.
        this.price.text = context.getString(R.string.purchase_price, price)
    }
}
