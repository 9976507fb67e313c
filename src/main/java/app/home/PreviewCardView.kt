/*
 * Builds a card that shows one image inside a vertical scroll view with no overscroll effect and
 * no scrollbar. The card is 72% of the parent height and is clipped to rounded corners. When
 * attached, it clears its parent's background tint, and layout pins the scroll view to the
 * top-left corner.
 */
package app.home

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ScrollView
import app.display.parentHeight
import app.ui.RoundOutlineProvider
import app.ui.base.BaseDialog
import app.ui.getDimensionPixels
import app.ui.imageView
import app.ui.layoutStart
import kotlin.math.roundToInt

class PreviewCardView(context: Context) : BaseDialog(context) {

    private val scrollView: ScrollView

    init {
        // For example, a 1000px parent gives 720.0, which becomes 720px at the rounding below.
        val parentHeight = parentHeight() * 0.72

        // Built detached; it is added to the scroll view below
        val imageView = imageView(MATCH_PARENT, WRAP_CONTENT, this, {
            setImageResource(2131230879)
            adjustViewBounds = true
        }, false)

        scrollView = ScrollView(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
            addView(imageView)
            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
            // Adds the scroll view to the card itself rather than to the image.
            this@PreviewCardView.addView(this)
        }

        layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, parentHeight.roundToInt())

        val radius = getDimensionPixels(2131165982).toFloat()
        outlineProvider = RoundOutlineProvider(radius)
        // Clips the scroll view and the image to the rounded outline.
        clipToOutline = true
    }

    /**
     * Only a parent that is a View gets its tint set to transparent; any other parent is left as
     * it is.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? View)?.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The scroll view keeps its measured size and only its position is set here.
        scrollView.layoutStart(0, 0)
    }
}
