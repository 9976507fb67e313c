/*
 * Shows a launch screen with the app logo in the centre and the styled app name near the bottom.
 * It also makes the window draw edge to edge. 400 ms after construction it opens a
 * ConfirmDialogView. On confirm, it stores the show_guide flag in MMKV and replaces the activity
 * content with GuideView. Layout is done by hand, with the title pinned to the bottom edge.
 */
package app.main.nav

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.core.view.children
import app.ui.ViewDecorUtils.applyDecorInsets
import app.ui.applyVerticalMargins
import app.ui.base.showDialog
import app.ui.createCustomView
import app.ui.createImage
import app.ui.getHeightWithMargins
import app.ui.getStringRes
import app.ui.layoutAligned
import app.ui.resolveColor
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.toPxInt
import app.util.setContentLayout
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity
import com.tencent.mmkv.MMKV

class SplashView(context: Context) : ViewGroup(context) {

    val iconView = createImage {
        setMarginsDefaulted(top = toPxInt(160))
        setImageResource(R.drawable.svd_app_logo)
        applyVerticalMargins(13)
    }

    val titleView = createCustomView {
        setMarginsDefaulted(bottom = toPxInt(48))
        setFontWeight(700)
        applyVerticalMargins(7)
        setTextColor(resolveColor(R.color.white))
        val name = SpannableString(this@SplashView.getStringRes(R.string.app_name))
        // Only the first two characters of the app name are italic, so the name must be at least
        // two characters long for this span.
        name.setSpan(StyleSpan(Typeface.ITALIC), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setText(name)
        textSize = 32f
        letterSpacing = 0.1f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = (context as? Activity)?.window ?: return
        // With decor fitting turned off and both bars made transparent, the splash background
        // fills the whole screen.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        iconView.layoutAligned(0, 0, Gravity.CENTER)
        // The title's bottom edge, including its 48 bottom margin as converted by toPxInt, lines
        // up with the bottom of this view.
        titleView.layoutAligned(0, bottom - titleView.getHeightWithMargins(), Gravity.CENTER_HORIZONTAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    init {
        setBackgroundResource(R.drawable.bg_splash)
        applyDecorInsets()
        // The dialog opens 400 ms after construction, through postDelayed on this view.
        postDelayed({
            showDialog(ConfirmDialogView(context).apply {
                confirmCallback = callback@{
                    // The confirm callback does nothing when the context is not a MainActivity,
                    // and in that case the flag is not written either.
                    val activity = this@SplashView.context as? MainActivity ?: return@callback
                    // The flag is written before the content switches to GuideView.
                    MMKV.defaultMMKV().putBoolean("show_guide", true)
                    activity.setContentLayout(GuideView(this@SplashView.context))
                    @Suppress("DEPRECATION")
                    activity.overridePendingTransition(0, 0)
                }
            }, 3)
        }, 400)
    }
}
