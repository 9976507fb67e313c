/*
 * Builds a full-screen introduction page. It shows a title, the app name, a two-line caption, an
 * illustration and a gradient continue button. Attaching the page makes the window draw edge to
 * edge behind transparent system bars. Pressing the button replaces the activity's content with
 * WelcomeView, with no transition animation. Child positions are computed by hand in onLayout, and
 * some depend on views placed earlier in that method.
 */
package app.main.nav

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import app.ui.ViewDecorUtils.applyDecorInsets
import app.ui.applyVerticalMargins
import app.ui.createCustomView
import app.ui.createImage
import app.ui.getHeightWithMargins
import app.ui.getStringRes
import app.ui.layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setHorizontalGradientBackground
import app.ui.setMarginsDefaulted
import app.ui.toPx
import app.ui.toPxInt
import app.util.setContentLayout
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity

class GuideView(context: Context) : ViewGroup(context) {
    val margin = toPxInt(20)

    val titleView = createCustomView {
        setMarginsDefaulted(margin)
        setFontWeight(600)
        setTextColor(resolveColor(R.color.white))
        setText(getStringRes(R.string.guide_title))
        textSize = 40f
    }

    val subtitleView = createCustomView {
        setMarginsDefaulted(margin)
        setFontWeight(600)
        setTextColor(resolveColor(R.color.white))
        setText(getStringRes(R.string.app_name))
        textSize = 64f
    }

    /**
     * A fresh builder is made on each read, joining the two caption strings with a newline so the
     * caption shows as two lines.
     */
    private val caption: StringBuilder
        get() = StringBuilder().append(getStringRes(R.string.guide_caption_1)).append("\n").append(getStringRes(R.string.guide_caption_2))

    val captionView = createCustomView {
        setMarginsDefaulted(margin, toPxInt(40))
        setFontWeight(400)
        setTextColor(resolveColor(R.color.white))
        setText(caption)
        textSize = 20f
    }

    val iconView = createImage {
        setMarginsDefaulted(right = margin)
        setImageResource(R.drawable.svd_guide)
    }

    val actionButton = createCustomView(-1, toPxInt(54)) {
        setMarginsDefaulted(left = margin, right = margin, bottom = toPxInt(48))
        setPadding(toPxInt(16), 0, toPxInt(16), 0)
        setText(getStringRes(R.string.continue_label))
        textSize = 18f
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setFontWeight(700)
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.svd_arrow_right, 0)
        val gradient = context.resources.getIntArray(R.array.guide_button_gradient)
        setHorizontalGradientBackground(toPx(28), gradient)
        applyVerticalMargins(7)
        setDebouncedClickListener {
            // Nothing happens when the view's context is not a MainActivity.
            val activity = context as? MainActivity ?: return@setDebouncedClickListener
            activity.setContentLayout(WelcomeView(context))
            // Passing 0 for both animations swaps the content without a visible transition.
            @Suppress("DEPRECATION")
            activity.overridePendingTransition(0, 0)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = (context as? Activity)?.window ?: return
        // With decor fitting turned off, content extends under the status and navigation bars, and
        // the transparent colours let the background show through.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Order matters here: the subtitle reads titleView.bottom and the icon reads
        // actionButton.top, so those two views must be laid out before the views that read them.
        titleView.layoutAligned(titleView.marginLeft, 0, Gravity.CENTER_VERTICAL)
        subtitleView.layoutAligned(subtitleView.marginLeft, titleView.bottom, Gravity.START)
        // The caption sits below the subtitle, offset by its own top margin of 40 as converted by
        // toPxInt.
        captionView.layoutAligned(captionView.marginLeft, subtitleView.bottom + captionView.marginTop, Gravity.START)
        // The button's bottom edge, including its margins, lines up with the bottom of this view.
        actionButton.layoutAligned(actionButton.marginLeft, bottom - actionButton.getHeightWithMargins(), Gravity.CENTER_HORIZONTAL)
        // Adding toPxInt(10) moves the icon down so that it overlaps the top of the button by that
        // amount.
        iconView.layoutAligned(iconView.marginRight, actionButton.top - iconView.getHeightWithMargins() + toPxInt(10), Gravity.END)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each child is measured with the full parent specs and no used space, so the children do
        // not share space.
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    init {
        applyDecorInsets()
        setBackgroundResource(R.drawable.bg_guide)
    }
}
