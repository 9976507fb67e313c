/*
 * A horizontal row of star images is built when numStars is set. Tapping a star fills that star
 * and every star before it, then reports a one-based rating to ratingChangeListener. The row is
 * measured by the summed star widths and the tallest star height, and the stars are laid out left
 * to right from zero.
 */
package app.dialog

import androidx.core.view.children
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import app.R
import app.ui.createImage
import app.ui.getHeightWithMargins
import app.ui.getWidthWithMargins
import app.ui.layoutStart
import app.ui.setDebouncedClickListener

class RatingBar(context: Context) : ViewGroup(context) {
    var ratingChangeListener: ((Int) -> Unit)? = null

    // Fills every star up to and including the given index
    private fun setRating(rating: Int) {
        for ((index, starView) in children.withIndex()) {
            // The index is zero-based, so rating 2 fills the first three stars and outlines the
            // rest.
            if (index <= rating) {
                (starView as ImageView).setImageResource(R.drawable.ic_star_filled)
            } else {
                (starView as ImageView).setImageResource(R.drawable.ic_star_outline)
            }
        }
    }

    var numStars = 0
        set(value) {
            field = value
            for (i in 0 until value) {
                // Each star stores its position in its tag so the click handler can read it back.
                createImage(block = {
                    tag = i
                    setImageResource(R.drawable.ic_star_outline)
                    setDebouncedClickListener {
                        val index: Int = tag as Int
                        setRating(index)
                        // Example: tapping the third star reads tag 2, fills stars 0 to 2 and
                        // reports 3.
                        ratingChangeListener?.invoke(index + 1)
                    }
                })
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        var width = 0
        for (child in children) {
            width += child.getWidthWithMargins()
        }
        width = resolveSize(width, widthMeasureSpec)

        val currentHeight = children.maxOf { it.getHeightWithMargins() }
        val height = resolveSize(currentHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var currentStart = 0

        for (child in children) {
            child.layoutStart(currentStart, 0)
            currentStart += child.getWidthWithMargins()
        }
    }

    fun setOnRatingChange(block: (Int) -> Unit) {
        // This is the same as assigning ratingChangeListener directly, and a later call replaces
        // the earlier block.
        this.ratingChangeListener = block
    }
}
