/*
 * Shows a full-screen welcome page over a background drawable: a title and subtitle in the middle
 * area and a gradient start button pinned to the bottom. Each child is created once from a styler
 * function object, measured against the parent's specs, and positioned by hand in onLayout. Decor
 * insets are applied at construction, and on detach the window is set back to fit system windows.
 * Tapping the button hands off to GuideStartClick.
 */
package app.main.nav

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import app.ui.ViewUtils as ViewMeasureUtils
import app.ui.ViewDecorUtils.applyDecorInsets
import app.ui.applyVerticalMargins
import app.ui.createCustomViewDefault
import app.ui.getHeightWithMargins
import app.ui.getStringRes
import app.ui.layoutAt as layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setHorizontalGradientBackground
import app.ui.setMarginsDefaulted
import app.ui.toPx
import app.ui.toPxInt
import kotlin.math.roundToInt

/** 欢迎页 */
class WelcomeView(context: Context) : ViewGroup(context) {
    /**
     * Declared before the children, so it is already set when their styler initializers run; it is
     * the horizontal margin for all three children.
     */
    private val padding = toPxInt(20)
    private val title = createCustomViewDefault(
        init = TitleStyler()
    )
    private val subtitle = createCustomViewDefault(
        init = SubtitleStyler()
    )
    private val button =
        createCustomViewDefault(-1, toPxInt(54), init = ButtonStyler(context))

    /**
     * Runs after the property initializers, so all three children already exist here.
     */
    init {applyDecorInsets()
        setBackgroundResource(R.drawable.bg_home)

    }

    /**
     * The safe cast makes this a no-op when the context is not an Activity or has no window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? Activity)?.window?.let { WindowCompat.setDecorFitsSystemWindows(it, true) }

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val h = ViewMeasureUtils.measuredHeightOf(this)
        // Places the title 58% of the way down the leftover height. For example, h 2000 and a
        // title height with margins of 100 give 1900 × .58 = 1102.
        title.layoutAligned(title.marginLeft, ((h - title.getHeightWithMargins()) * .58).roundToInt(), Gravity.START)
        // The subtitle starts right under the title's bottom plus its own top margin.
        subtitle.layoutAligned(subtitle.marginLeft, title.bottom + subtitle.marginTop, Gravity.START)
        // The button's top is chosen so that the button plus its margins ends exactly at b.
        button.layoutAligned(button.marginLeft, b - button.getHeightWithMargins(), Gravity.CENTER_HORIZONTAL)
    }

    /**
     * Children get the full specs with nothing reserved, and the view reports the incoming specs
     * unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    //标题样式
    inner class TitleStyler : Function1<TextView, Unit> {
        override fun invoke(textView: TextView) {
            textView.run {
                setMarginsDefaulted(padding)
                setFontWeight(600)
                setTextColor(resolveColor(R.color.color_black_FF1A1A1A))
                setText(getStringRes(R.string.ai_change_clothes))
                textSize = 32f
            }
        }
    }

    //引导页副标题样式
    inner class SubtitleStyler : Function1<TextView, Unit> {
        override fun invoke(textView: TextView) {
            textView.run {
                setMarginsDefaulted(padding, toPxInt(20), padding)
                setFontWeight(400)
                setTextColor(resolveColor(R.color.color_black_FF1A1A1A))
                setText(getStringRes(R.string.ai_change_clothes_sub))
                textSize = 18f
            }
        }
    }

    //立即使用按钮
    inner class ButtonStyler(private val context: Context) : Function1<TextView, Unit> {
        override fun invoke(textView: TextView) {
            textView.run {
                setMarginsDefaulted(left = padding, right = padding, bottom = toPxInt(48))
                setPadding(toPxInt(16), 0, toPxInt(16), 0)
                setText(getStringRes(R.string.instant_use))
                textSize = 18f
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setFontWeight(700)
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0)
                setHorizontalGradientBackground(toPx(28), this@ButtonStyler.context.resources.getIntArray(R.array.beauty_button_gradient))

                applyVerticalMargins(7)
                // Uses the button's own context, which GuideStartClick casts to MainActivity
                // before it opens the pay guide.
                setDebouncedClickListener(GuideStartClick(this@ButtonStyler.context, this@WelcomeView))
            }
        }
    }

    companion object {
        const val position = 0
    }
}
