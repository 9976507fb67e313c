/*
 * Builds the About screen as a hand-placed ViewGroup whose children are created in its property
 * initializers. The logo sits at its own margins in the top-left corner, and the title is centered
 * at the top with a thin divider just below it. Below that, the back button, headline, version
 * text and action button stack downward, each placed at the previous view's bottom plus its own
 * top margin. Only the back button's offset depends on the layout's height.
 */
package com.cydetro.ralnerix.ui.more

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import app.ui.dp
import app.ui.heightWithMargins
import app.ui.imageView
import app.ui.setMarginsDefaulted as margin
import app.ui.layoutAt as moveTo
import app.ui.setDebouncedClickListener as onClick
import app.ui.layoutAt as place
import app.ui.textView
import app.ui.view
import com.cydetro.ralnerix.R
import p5.AppInfoProvider
import app.ui.base.ThemeColors
import app.ui.base.createTitleView as headerTitle
import app.ui.imageView as iconView

class AboutLayout(context: Context) : ViewGroup(context) {

    var toggled = false

    private val logoImage =
        iconView(R.drawable.aic_app)

    private val titleView =
        headerTitle(R.string.About)

    private val divider = view(ViewGroup.LayoutParams.MATCH_PARENT, 0.5.dp, true, ThemeColors)

    private val backButton =
        imageView {
            setImageResource(R.drawable.aic_back)
            // The click action receives the enclosing layout, not this image view.
            onClick(OpenAboutAction(this@AboutLayout))
        }

    private val headlineText =
        textView(block = TitleStyle)

    private val versionText = textView {
        margin(top = 8.dp)
        text = context.getString(R.string.about_version_format, AppInfoProvider.appInfo.version())
        textSize = 14f
        setTextColor(Color.WHITE)
    }

    private val actionButton = view(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
        margin(top = 8.dp)
        isEnabled = true
        // The action is built once, when the view is created, and the same instance runs on every
        // click.
        val action = FeedbackAction(this@AboutLayout, context)
        setOnClickListener { action() }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        with(logoImage) {
            val lp = layoutParams as? ViewGroup.MarginLayoutParams
            place(lp?.leftMargin ?: 0, lp?.topMargin ?: 0, Gravity.START, this)
        }
        with(titleView) {
            place(0, 0, Gravity.CENTER_HORIZONTAL, this)
        }
        with(divider) {
            moveTo(0, titleView.bottom)
        }

        // The title is counted here even though it sits above the content block, so it also
        // shrinks the free space.
        val items = sequenceOf(titleView, backButton, headlineText, versionText)
        val itemsHeight = items.sumOf { it.heightWithMargins }
        // The content block starts a fraction of the remaining free height below the title
        with(backButton) {
            // Worked example: with a layout 1000 px tall and items totalling 300 px, (1000 - 300)
            // / 3.5 = 200, so the back button's top is 200 px below the title. If the items are
            // taller than the layout, the offset turns negative and the button rises above the
            // title's bottom.
            place(0, titleView.bottom + ((bottom - top - itemsHeight) / 3.5f).toInt(), 1, this)
        }

        with(headlineText) {
            val lp = layoutParams as? ViewGroup.MarginLayoutParams
            // Each view below the back button adds its own top margin: 18dp for the headline from
            // TitleStyle, and 8dp for the version text and action button.
            place(0, backButton.bottom + (lp?.topMargin ?: 0), Gravity.CENTER_HORIZONTAL, this)
        }
        with(versionText) {
            val lp = layoutParams as? ViewGroup.MarginLayoutParams
            place(0, headlineText.bottom + (lp?.topMargin ?: 0), Gravity.CENTER_HORIZONTAL, this)
        }
        with(actionButton) {
            val lp = layoutParams as? ViewGroup.MarginLayoutParams
            place(0, versionText.bottom + (lp?.topMargin ?: 0), Gravity.START, this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Every child is measured with the same incoming specs, with no space reserved for the
        // others.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
