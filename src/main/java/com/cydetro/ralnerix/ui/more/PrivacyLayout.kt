/*
 * Shows the Privacy Policy and Terms of use pages in a ViewPager2 under a TabLayout, with an image
 * and a thin divider. TabLayoutMediator ties the tabs to the pager, so tapping a tab switches
 * pages even though swiping is turned off. onMeasure measures every child except the pager first,
 * then gives the pager only the height left below the tab row and divider. onLayout stacks the
 * tabs, divider and pager from top to bottom.
 */
package com.cydetro.ralnerix.ui.more

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.children
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.heightWithMargins
import app.ui.layoutAt as moveTo
import app.ui.layoutAt as place
import app.ui.view
import app.ui.viewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.more.PrivacyPagerAdapter as PagerAdapter
import app.ui.base.ThemeColors
import app.ui.imageView as iconView

class PrivacyLayout(context: Context) : ViewGroup(context) {

    /**
     * The pager is declared before tabLayout because the mediator in tabLayout's initializer reads
     * it, and properties are initialized in declaration order.
     */
    private val viewPager = viewPager2 {
        // The titles are listed in the same order as the tab labels, so page 0 is the privacy
        // policy.
        adapter = PagerAdapter(
            listOf(
                context.getString(firstTitleRes),
                context.getString(secondTitleRes)
            )
        )
        // Swiping is off, so pages change only through the tabs or through code using pager.
        isUserInputEnabled = false
    }

    /**
     * The pager, for callers that choose the page to show.
     */
    val pager get() = viewPager

    private val tabLayout = TabLayout(context).apply {
        // Full width with wrap-content height. MarginLayoutParams are needed because onMeasure
        // uses measureChildWithMargins.
        layoutParams = ViewGroup.MarginLayoutParams(-1, -2)
        setBackgroundColor(Color.TRANSPARENT)
        // This view is built directly, so it is added to the layout here, when it is created.
        this@PrivacyLayout.addView(this)

        tabMode = TabLayout.MODE_FIXED
        tabGravity = TabLayout.GRAVITY_CENTER

        setTabTextColors(
            colorOf(2131100510),
            Color.WHITE
        )

        // Position 0 is labeled with the first title and every other position with the second.
        TabLayoutMediator(this, viewPager) { tab, position ->
            tab.setText(if (position == 0) firstTitleRes else secondTitleRes)
        }.attach()
    }

    private val backButton =
        iconView(R.drawable.aic_app)

    private val divider = view(ViewGroup.LayoutParams.MATCH_PARENT, 0.5.dp, true, ThemeColors)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        with(tabLayout) {
            place(0, 0, Gravity.CENTER_HORIZONTAL, this)
        }
        with(backButton) {
            val lp = layoutParams as? ViewGroup.MarginLayoutParams
            // The image shares the tab row's top edge, so it sits over the left side of the row.
            place(lp?.leftMargin ?: 0, 0, Gravity.START, this)
        }
        with(divider) {
            moveTo(0, tabLayout.bottom)
        }
        with(viewPager) {
            moveTo(0, divider.bottom)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, with a tab row of 120 px including margins and a 1 px divider, the pager is
        // measured with 121 px of the height already marked as used.
        children.filter { it != viewPager }.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        val occupiedHeight = tabLayout.heightWithMargins + divider.heightWithMargins
        measureChildWithMargins(viewPager, widthMeasureSpec, 0, heightMeasureSpec, occupiedHeight)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        val firstTitleRes = R.string.Privacy_Policy
        val secondTitleRes = R.string.Terms_of_use
    }
}
