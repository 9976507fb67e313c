/*
 * Builds one carousel card: a background image with a dark gradient over it, and a title placed
 * just above the page indicator of the enclosing PaywallView. StyleAdapter creates these cards,
 * sets the background layers from colors and the style's stop positions, and sets the label text
 * on each bind.
 */
package app.paywall

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import app.ui.createCustomViewDefault
import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.toPxInt
import app.ui.withAlpha

// 风格卡片：背景图 + 深色渐变遮罩 + 标题
class GradientCardView(context: Context) : ViewGroup(context) {

    // 渐变遮罩颜色：#090B23 (9, 11, 35)，透明度依次为 0、0.78、1、0
    val colors = Color.parseColor("#090B23").let { baseColor ->
        intArrayOf(
            baseColor.withAlpha(0f),
            baseColor.withAlpha(0.78f),
            baseColor,
            baseColor.withAlpha(0f)
        )
    }

    /**
     * The label's text is not set here; StyleAdapter assigns it in onBindViewHolder.
     */
    val label = createCustomViewDefault(init = CardTitleStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    // 标题贴在外层 PaywallView 的 pageIndicator 上方
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The PaywallView is expected three parents up; if that ancestor is missing or of another
        // type, the label is not laid out at all.
        val parent = parent?.parent?.parent as? PaywallView ?: return
        val parentTop = parent.pageIndicator.top
        // The label's bottom, including its bottom margin, meets the indicator's top: with the
        // indicator at 900 and the label 100 tall with margins, the label is placed at 800.
        label.layoutAligned(0, parentTop - label.heightWithMargins, Gravity.CENTER_HORIZONTAL)
    }

    private object CardTitleStyle : (TextView) -> Unit {
        override fun invoke(textView: TextView) = with(textView) {
            // This bottom margin is counted in heightWithMargins, so it sets the gap between the
            // title and the indicator.
            setMarginsDefaulted(bottom = 12.toPxInt())
            setPadding(42.toPxInt(), 0, 42.toPxInt(), 0)
            setTextColor(Color.WHITE)
            setFontWeight(600)
            textSize = 32f
            gravity = Gravity.CENTER
        }
    }
}
