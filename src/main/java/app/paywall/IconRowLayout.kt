/*
 * Lays out a vertical list of icon-and-text rows as one block, centred in both directions, with
 * every row starting at the same left edge. Each row comes from createCustomViewDefault with an
 * IconTextStyle, and onLayout stacks them one after another from a computed top offset.
 */
package app.paywall

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.children
import androidx.core.view.marginTop
import app.ui.createCustomViewDefault
import app.ui.distributeWeights
import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.toPxInt
import com.cydetro.ralnerix.R

// 图标 + 文字条目的纵向布局
class IconRowLayout(context: Context) : ViewGroup(context) {

    /**
     * The first row passes 0 as IconTextStyle's first argument; the rows made by createIcon pass
     * 8.toPxInt().
     */
    val items = arrayOf(
        createCustomViewDefault(init = IconTextStyle(0, R.string.paywall_bottom_13, R.drawable.paywall_ico_style_3d)),
        createIcon(R.string.paywall_bottom_14, R.drawable.paywall_ico_style_night_11),
        createIcon(R.string.paywall_bottom_15, R.drawable.paywall_ico_style_pig_21),
        createIcon(R.string.paywall_bottom_16, R.drawable.paywall_ico_style_duck_3)
    )

    private fun createIcon(@StringRes textRes: Int, @DrawableRes iconRes: Int) =
        createCustomViewDefault(init = IconTextStyle(8.toPxInt(), textRes, iconRes))

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    // 整组水平、垂直居中，每个元素左对齐
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The column width is that of the widest child, capped at this view's width; with a width
        // of 1000 and a widest child of 600, itemLeft is 200, and all rows start there.
        val itemWidth = children.maxOf { item -> item.measuredWidth }.let { Math.min(it, measuredWidth) }
        val itemLeft = (measuredWidth - itemWidth) / 2
        var itemTop = 0

        // This local sequence hides the items field for the rest of the method.
        val items = items.asSequence()
        items.distributeWeights((bottom - top), affectsOnlyLayout = true)

        // Half of the leftover height goes above the block: with a height of 800 and rows
        // totalling 500, the first row starts at 150. If the rows are taller than the view, the
        // offset becomes negative and the block extends above the top.
        itemTop += (bottom - top - children.sumOf { it.heightWithMargins }) / 2

        for (item in children) {
            // Each row's top margin is added here, and heightWithMargins then moves past both
            // margins, so the margins of neighbouring rows add up rather than overlap.
            item.layoutAligned(itemLeft, itemTop + item.marginTop, Gravity.START)
            itemTop += item.heightWithMargins
        }
    }
}
