/*
 * Draws a bottom tab bar of three text items and keeps one of them highlighted to match the
 * selectedTab value of the activity-scoped VoiceViewModel. The items are built at construction,
 * spread across the width by onLayout with equal gaps, and restyled by selectItem each time the
 * observed tab changes after onReady.
 */
package com.cydetro.singwake.guide

import E5.VoiceViewModel
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.children
import app.ui.dp
import app.ui.resolveColor as getColorAttr
import app.ui.layoutAt as layoutChild
import app.ui.layoutWidth
import app.ui.textView
import com.cydetro.ralnerix.R
import com.cydetro.common.LifecycleViewGroup
import k6.MenuItemInit

class BottomMenu(context: Context) : LifecycleViewGroup(context) {

    /**
     * Resolved lazily on first use, so the context must be a ComponentActivity; the model is the
     * one held by that activity's ViewModelStore.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<VoiceViewModel>()

    private val menuItems: Array<TextView> = arrayOf(
        createMenuItem(0, R.string.home, R.drawable.ic_home_item, R.drawable.ic_home_item_selected),
        createMenuItem(1, R.string.discover, R.drawable.ic_discover_item, R.drawable.ic_discover_item_selected),
        createMenuItem(2, R.string.profile, R.drawable.ic_profile_item, R.drawable.ic_profile_item_selected),
    )

    /**
     * -1 means nothing is selected yet; getOrNull returns null for it, so the first selection has
     * no previous item to reset.
     */
    private var selectedIndex = -1

    init {
        layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, 60.dp())
        setBackgroundColor(getColorAttr(R.color.colorHolder1))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int){
        var spacing = 0
        val width = r-l
        children.forEach {
            spacing += it.layoutWidth()
        }

        // Free width is split evenly between the items, half a gap on the outer edges
        spacing = (width - spacing)/childCount
        var childLeft = spacing/2
        children.forEach {
            if(it.visibility == View.VISIBLE){
                layoutChild(childLeft, 0, Gravity.START, it)
                childLeft += it.layoutWidth() + spacing
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int){
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onReady() {
        viewModel.selectedTab.observe(this) {
            selectItem(it!!)
        }
    }

    fun createMenuItem(index: Int, @StringRes textRes: Int,
                       @DrawableRes iconRes: Int, @DrawableRes selectedIconRes: Int) =
        textView(120.dp(), LayoutParams.MATCH_PARENT,
            init = MenuItemInit(textRes, iconRes, selectedIconRes, this, index))

    /**
     * The index must lie in 0..2 because menuItems[index] is read without a bound check; the
     * previous item is reset to white and unselected before selectedIndex moves on.
     */
    private fun selectItem(index: Int){
        menuItems.getOrNull(selectedIndex)?.setTextColor(Color.WHITE)
        menuItems[index].setTextColor(getColorAttr(R.color.colorPrimaryDark1))

        menuItems.getOrNull(selectedIndex)?.isSelected = false
        selectedIndex = index
        menuItems[index].isSelected = true
    }

    companion object

}
