/*
 * A horizontal row of star image views whose count comes from numStars. onMeasure sums the
 * children's widths and takes the tallest child's height, and onLayout places the stars left to
 * right along the top edge. A stored listener can be registered through setOnRatingChange.
 */
package com.cydetro.ralnerix.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import app.ui.addImageView
import app.ui.layoutAt
import app.ui.heightWithMargins as measuredFullHeight
import app.ui.measuredFullWidth
import com.cydetro.ralnerix.R
import x5.RatingStarInit

class MyRatingBar(context: Context) : ViewGroup(context) {

    private var ratingChangeListener: ((Int) -> Unit)? = null

    var numStars: Int = 0
        set(value) {
            // Each assignment appends that many new stars without removing existing ones, and each
            // star is built with its own index and this bar.
            field = value
            for (i in 0 until value) {
                addImageView(
                    initWith = RatingStarInit(i, this)
                )
            }
        }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var leftPos = 0
        for (child in children) {
            // Stars are placed at y 0 and advance by each child's measuredFullWidth, so the l/t
            // offsets passed in are not used.
            child.layoutAt(leftPos, 0)
            leftPos += child.measuredFullWidth
        }
    }

    /**
     * Star i is full when i <= rating, so rating 2 on five stars fills indices 0, 1 and 2: three
     * full, two empty.
     */
    private fun setRating(rating: Int) {
        children.forEachIndexed { i, view ->
            if (i <= rating) {
                (view as ImageView).setImageResource(R.drawable.svg_ic_rating_star_full)
            } else {
                (view as ImageView).setImageResource(R.drawable.svg_ic_rating_star_empty)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 测量子view
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        // The natural size is the total star width by the tallest star, which resolveSize then
        // fits to the parent's specs.
        val width = children.sumOf { it.measuredFullWidth }
        val finalWidth = View.resolveSize(width, widthMeasureSpec)
        // maxOf throws on an empty sequence, so measuring requires numStars to be at least 1.
        val finalHeight = children.maxOf { it.measuredFullHeight }
        val finalHeightResolved = View.resolveSize(finalHeight, heightMeasureSpec)

        setMeasuredDimension(finalWidth, finalHeightResolved)
    }

    fun setOnRatingChange(block: (Int) -> Unit) {
        // A later call replaces the earlier listener.
        this.ratingChangeListener = block
    }
}
