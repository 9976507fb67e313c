/*
 * Draws a bottom bar of four text tabs with top icons, laid out side by side with equal gaps, with
 * the stems tab hidden. Clicking a tab writes its index into the activity-scoped MainViewModel
 * progress value and logs an event. An observer on that same value then moves the selected state
 * and gradient, so any other writer to progress also changes the highlighted tab. Bottom system
 * insets are added as padding, and the bar's height is the first tab's measured height plus
 * vertical padding.
 */
package app.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import app.analytics.logEvent
import app.core.BaseApplication
import app.ui.InsetsPaddingApplier
import app.ui.LifecycleViewGroup
import app.ui.applyInsets
import app.ui.createRippleLayerDrawable
import app.ui.createStateListBackground
import app.ui.getVerticalPadding
import app.ui.getWidthWithMargins
import app.ui.layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setVerticalGradient
import app.ui.textView
import app.ui.toPxInt
import app.util.setValueIfChanged
import com.cydetro.ralnerix.R
import androidx.appcompat.widget.AppCompatTextView

@SuppressLint("ViewConstructor")
class BottomTabBar(context: Context) : LifecycleViewGroup(context) {

    /**
     * Scoped to the hosting activity, so the bar shares progress with other users of that
     * ViewModel; a context that is not a ComponentActivity throws during construction.
     */
    private val viewModel: MainViewModel by (context as ComponentActivity).viewModels()

    /**
     * Array position matches the index passed to createTab, which is the value progress carries.
     */
    private val tabViews: Array<TextView> = arrayOf(
        createTab(0, R.string.bottom_tab_home, R.drawable.bg_home_tab, R.drawable.bg_home_tab_s),
        createTab(1, R.string.profile_my_voice, R.drawable.bg_vocal_tab, R.drawable.bg_vocal_tab_s),
        createTab(2, R.string.bottom_tab_stems, R.drawable.bg_stems_tab, R.drawable.bg_stems_tab_s),
        createTab(3, R.string.bottom_tab_more, R.drawable.bg_more_tab, R.drawable.bg_more_tab_s)
    )

    /**
     * -1 means nothing is selected yet; getOrNull then skips clearing a previous tab.
     */
    private var selectedIndex = -1

    override fun onLifecycleCreated() {
        // Registered once the view's lifecycle is created, with the view itself as owner.
        viewModel.progress.observe(this@BottomTabBar) { index ->
            selectTabByIndex(index)
        }
    }

    /**
     * Runs after the property initializers above, so tabViews already exists when tab 2 is hidden.
     */
    init {
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        applyInsets(InsetsPaddingApplier(applyLeft = false, applyRight = false, applyTop = false, applyBottom = true))
        setBackgroundColor(resolveColor(R.color.content_colorNormal))

        BaseApplication.getInstance()
        // The stems tab is always hidden.
        tabViews[2].visibility = GONE
    }

    fun createTab(
        index: Int,
        @StringRes textId: Int,
        @DrawableRes normalIconId: Int,
        @DrawableRes selectedIconId: Int
    ): AppCompatTextView {
        return textView(120.toPxInt(), 60.toPxInt()) {
            setPadding(0, 8.toPxInt(), 0, 0)
            setText(textId)
            textSize = 12f
            setFontWeight(600)
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            val drawable = createStateListBackground(normalIconId, selectedIconId)
            setCompoundDrawablesWithIntrinsicBounds(null, createRippleLayerDrawable(drawable, context), null, null)
            compoundDrawablePadding = 4.toPxInt()
            // Text shrinks from 12 down to 8 sp in steps of 2 to fit the fixed tab size.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this, 8, 12, 2, TypedValue.COMPLEX_UNIT_SP
            )
            setDebouncedClickListener {
                // Progress is written only when it differs, but the event below is logged on every
                // click.
                viewModel.progress.setValueIfChanged(index)
                when (index) {
                    0 -> logEvent("home_tab_click")
                    1 -> logEvent("more_tab_my_voice")
                    2 -> logEvent("stems_tab_click")
                    3 -> logEvent("more_tab_click")
                }
            }
        }
    }

    private fun selectTabByIndex(index: Int) {
        tabViews.getOrNull(selectedIndex)?.setVerticalGradient(-1, -1)
        val gradientColors = context.resources.getIntArray(R.array.colorGradientPrimary)
        // Indexes outside 0 to 3 throw here; index 2 highlights the stems tab even though it is
        // hidden.
        tabViews[index].setVerticalGradient(gradientColors[0], gradientColors[1])

        tabViews.getOrNull(selectedIndex)?.isSelected = false
        selectedIndex = index
        tabViews[index].isSelected = true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Gaps are shared among visible tabs only, so with the stems tab gone three gaps are
        // counted. Example: a width of 720 px and child widths summing to 600 give a space of 40,
        // so tabs start at 20, 260 and 500, leaving 20 on the right.
        val childCount = if (tabViews[2].visibility != VISIBLE) childCount - 1 else childCount
        val totalWidth = r - l
        var childTotalWidth = 0
        children.forEach {
            childTotalWidth += getWidthWithMargins(it)
        }
        val space = (totalWidth - childTotalWidth) / childCount
        var x = space / 2
        children.forEach {
            if (it.visibility == VISIBLE) {
                layoutAligned(it, x, 0, Gravity.START)
                x += getWidthWithMargins(it) + space
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // Height follows the first tab only, plus the padding that includes the bottom inset.
        val height = tabViews.first().measuredHeight + getVerticalPadding()
        setMeasuredDimension(widthMeasureSpec, resolveSize(height, heightMeasureSpec))
    }

    companion object

}
