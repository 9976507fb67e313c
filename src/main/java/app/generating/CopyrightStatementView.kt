package app.generating

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView
import androidx.core.view.children
import app.ui.ViewBuilders
import app.ui.base.BaseDialog
import app.ui.createStateListBackground
import app.ui.getHeightWithMargins
import app.ui.getStringRes as getString
import app.ui.layoutAligned
import app.ui.setDebouncedClickListener
import app.ui.setHorizontalGradientBackground
import app.ui.setMargins
import app.ui.setTextStyle
import app.ui.toPx
import app.ui.toPxInt
import com.cydetro.ralnerix.R

/**
 * 版权声明页面 - 全局覆盖层
 *
 * 布局（自上而下依次排列）:
 * - 标题
 * - 正文: 版权声明条款文本
 * - 勾选框: 点击同意时保存其勾选状态
 * - 底部: 同意按钮（渐变背景）
 */
class CopyrightStatementView(context: Context) : BaseDialog(context) {
    val agreeToggle: TextView

    init {
        // 标题
        ViewBuilders.createCustomViewDefault(this, MATCH_PARENT, WRAP_CONTENT, CopyrightTitleStyler)

        // 正文
        ViewBuilders.createCustomViewDefault(this, MATCH_PARENT, WRAP_CONTENT, CopyrightBodyStyler())

        agreeToggle = ViewBuilders.createCustomViewDefault(this, WRAP_CONTENT, WRAP_CONTENT, CopyrightToggleStyler)

        // 同意按钮
        ViewBuilders.createCustomViewDefault(this, MATCH_PARENT, 44.toPxInt()).also { btn ->
            btn.setMargins(28.toPxInt(), 34.toPxInt(), 28.toPxInt(), 20.toPxInt())
            btn.setTextStyle(16f, R.color.color_white, 600)
            btn.setText(R.string.copyright_agree_and_use)
            btn.gravity = Gravity.CENTER
            val colors = context.resources.getIntArray(R.array.start_to_end_color)
            btn.setHorizontalGradientBackground(22.toPx(), colors)
            // The handler holds this dialog rather than a value, so the saved state is the
            // toggle's state at tap time, not at construction.
            btn.setDebouncedClickListener(
                CopyrightAgreeClickHandler(this))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Running top edge: each child is placed at the previous child's bottom plus its own top
        // margin, e.g. the body starts 16dp below the title's bottom.
        var y = 0
        children.forEach { v ->
            val lp = v.layoutParams as? MarginLayoutParams
            v.layoutAligned(
                lp?.leftMargin ?: 0, y + (lp?.topMargin ?: 0), Gravity.START
            )
            y = v.bottom
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }

        val totalHeight = children.sumOf { it.getHeightWithMargins() }

        // resolveSize keeps the summed height under UNSPECIFIED, caps it at the spec size under
        // AT_MOST, and uses the spec size under EXACTLY.
        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(totalHeight, heightMeasureSpec)
        )
    }

    companion object {

        private object CopyrightTitleStyler : (TextView) -> Unit {
            override fun invoke(p1: TextView) {
                p1.setMargins(top = 20.toPxInt())
                p1.setTextStyle(24f, R.color.color_white, 600)
                p1.setText(R.string.copyright_title)
                p1.gravity = Gravity.CENTER_HORIZONTAL
            }
        }

        private class CopyrightBodyStyler : (TextView) -> Unit {
            override fun invoke(p1: TextView) {
                p1.setMargins(20.toPxInt(), 16.toPxInt(), 20.toPxInt())
                p1.setTextStyle(14f, R.color.color_cccccc, 400)
                p1.setText(R.string.copyright_body)
                // Fixed 24dp line height. Android P and later set it directly. Older versions add
                // h minus the text size as extra spacing, e.g. 48px minus a 28px text size gives
                // 20px extra at density 2.
                val h = 24.toPxInt()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    p1.lineHeight = h
                } else {
                    p1.setLineSpacing((h - p1.textSize), 1f)
                }
            }
        }

        private object CopyrightToggleStyler : (TextView) -> Unit {
            override fun invoke(p1: TextView) {
                p1.setMargins(28.toPxInt(), 16.toPxInt())
                p1.setTextStyle(14f, R.color.color_cccccc, 400)
                p1.isSelected = false
                p1.text = p1.getString(R.string.copyright_checkbox_text)
                p1.setCompoundDrawablePadding(5.toPxInt())
                p1.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    p1.createStateListBackground(R.drawable.icon_check_box_normal, R.drawable.icon_check_box_selected),
                    null, null, null
                )
                p1.gravity = Gravity.CENTER_VERTICAL
                // Overrides the false set above after the drawable is attached, so the box starts
                // checked and a user who never taps it saves true.
                p1.isSelected = true
                // Each tap flips isSelected, which is the value the agree button later persists.
                p1.setDebouncedClickListener(ToggleSelectClickHandler(p1))
            }
        }
    }
}
